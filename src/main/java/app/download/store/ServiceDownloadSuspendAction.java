package app.download.store;

import pro.lanreria.android.download.DownloadServiceExt2;

/**
 * Coroutine body that starts the service download for request. It has no suspension point, so it
 * finishes in one step.
 */
public final class ServiceDownloadSuspendAction extends f8.h_2 implements m8.p_2 {
    public final DownloadServiceExt2 service;
    public final DownloadEntity request;

    public ServiceDownloadSuspendAction(DownloadServiceExt2 downloadServiceExt2, DownloadEntity downloadEntity, d8.e_2 continuation) {
        super(2, continuation);
        this.service = downloadServiceExt2;
        this.request = downloadEntity;
    }

    @Override
    public final d8.e_2 a(Object obj, d8.e_2 continuation) {
        return new ServiceDownloadSuspendAction(this.service, this.request, continuation);
    }

    @Override // m8.p_2
    public final Object d(Object obj, Object obj2) {
        // A fresh instance is built for this continuation and run at once with Unit.
        ServiceDownloadSuspendAction serviceDownloadSuspendAction = (ServiceDownloadSuspendAction) a((w8.d0_2) obj, (d8.e_2) obj2);
        z7.n_2 unit = z7.n_2.a;
        serviceDownloadSuspendAction.h(unit);
        return unit;
    }

    @Override
    public final Object h(Object result) {
        e8.a_2 suspended = e8.a_2.COROUTINE_SUSPENDED;
        m7.c_2.F0(result);
        String str = this.request.fileUrl;
        // The URL goes first and the file name second.
        this.service.startDownload(str, this.request.fileName);
        return z7.n_2.a;
    }
}
