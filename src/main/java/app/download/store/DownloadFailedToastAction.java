package app.download.store;

import android.widget.Toast;

import pro.lanreria.android.download.DownloadServiceExt2;

/**
 * Shows a short failure toast through the service's application context. It has no suspension
 * point and finishes in one step.
 */
public final class DownloadFailedToastAction extends f8.h_2 implements m8.p_2 {
    public final DownloadServiceExt2 service;
    public final Exception error;

    public DownloadFailedToastAction(DownloadServiceExt2 downloadServiceExt2, Exception exc, d8.e_2 continuation) {
        super(2, continuation);
        this.service = downloadServiceExt2;
        this.error = exc;
    }

    @Override
    public final d8.e_2 a(Object obj, d8.e_2 continuation) {
        return new DownloadFailedToastAction(this.service, this.error, continuation);
    }

    @Override // m8.p_2
    public final Object d(Object obj, Object obj2) {
        DownloadFailedToastAction downloadFailedToastAction = (DownloadFailedToastAction) a((w8.d0_2) obj, (d8.e_2) obj2);
        z7.n_2 unit = z7.n_2.a;
        downloadFailedToastAction.h(unit);
        return unit;
    }

    @Override
    public final Object h(Object result) {
        e8.a_2 suspended = e8.a_2.COROUTINE_SUSPENDED;
        m7.c_2.F0(result);
        // 0 is Toast.LENGTH_SHORT. A null message is concatenated as the text "null".
        Toast.makeText(this.service.getApplicationContext(), "Download failed: " + this.error.getMessage(), 0).show();
        return z7.n_2.a;
    }
}
