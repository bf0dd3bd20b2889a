package app.download.store;

import android.widget.Toast;

import pro.lanreria.android.download.DownloadServiceExt2;

/**
 * Shows a toast that the internet connection dropped and the download was paused.
 */
public final class NetworkLostToast extends f8.h_2 implements m8.p_2 {
    public final DownloadServiceExt2 service;

    public NetworkLostToast(DownloadServiceExt2 downloadServiceExt2, d8.e_2 continuation) {
        this.service = downloadServiceExt2;
        super(2, continuation);
    }

    @Override
    public final Object d(Object obj, Object obj2) {
        // This builds a fresh instance bound to the given continuation, then runs its body with
        // z7.n_2.a.
        NetworkLostToast toast = (NetworkLostToast) a((w8.d0_2) obj, (d8.e_2) obj2);
        z7.n_2 unit = z7.n_2.a;
        toast.h(unit);
        return unit;
    }

    @Override
    public final d8.e_2 a(Object obj, d8.e_2 continuation) {
        return new NetworkLostToast(this.service, continuation);
    }

    @Override
    public final Object h(Object obj) {
        e8.a_2 _coroutine_suspended = e8.a_2.COROUTINE_SUSPENDED;
        m7.c_2.F0(obj);
        // The text is fixed, and nothing about the cause is shown. Duration 0 is
        // Toast.LENGTH_SHORT, and the toast uses the application context rather than the service
        // itself.
        Toast.makeText(this.service.getApplicationContext(), "\u0627\u062a\u0635\u0627\u0644 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a \u0642\u0637\u0639 \u0634\u062f. \u062f\u0627\u0646\u0644\u0648\u062f \u0628\u0647 \u062d\u0627\u0644\u062a \u0645\u06a9\u062b \u062f\u0631\u0622\u0645\u062f.", 0).show();
        return z7.n_2.a;
    }
}
