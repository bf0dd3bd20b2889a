/*
 * Reports a failed download to the user as a toast, written as a restartable coroutine body. d
 * runs it by asking a for a fresh copy bound to the given continuation, then calling h on that
 * copy, which carries the same service and exception.
 */
package app.download.store;

import android.widget.Toast;

import pro.lanreria.android.download.DownloadService;

/**
 * Shows a toast with the message of the exception that made a download fail.
 */
public final class DownloadFailedToast extends f8.h_2 implements m8.p_2 {
    public final DownloadService service;
    public final Exception exception;

    public DownloadFailedToast(DownloadService service, Exception exception, d8.e_2 continuation) {
        super(2, continuation);
        this.service = service;
        this.exception = exception;
    }

    @Override
    public final Object d(Object obj, Object obj2) {
        DownloadFailedToast toast = (DownloadFailedToast) a((w8.d0_2) obj, (d8.e_2) obj2);
        z7.n_2 unit = z7.n_2.a;
        toast.h(unit);
        return unit;
    }

    @Override
    public final d8.e_2 a(Object obj, d8.e_2 continuation) {
        return new DownloadFailedToast(this.service, this.exception, continuation);
    }

    @Override
    public final Object h(Object obj) {
        e8.a_2 _coroutine_suspended = e8.a_2.COROUTINE_SUSPENDED;
        m7.c_2.F0(obj);
        // A null exception message still concatenates, giving "Download failed: null"; duration 0
        // is Toast.LENGTH_SHORT.
        Toast.makeText(this.service.getApplicationContext(), "Download failed: " + this.exception.getMessage(), 0).show();
        return z7.n_2.a;
    }
}
