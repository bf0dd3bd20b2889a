/*
 * Coroutine lambda built around one DownloadEntity. invoke rebuilds it through create with the
 * given completion and calls invokeSuspend directly, which passes the record's fileUrl and
 * fileName to DownloadServiceExt2.startDownload.
 */
package app.download.store;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import pro.lanreria.android.download.DownloadServiceExt2;

/**
 * Coroutine body that starts the service download for record. It has no suspension point, so it
 * finishes in one step.
 */
public final class ServiceDownloadSuspendAction extends SuspendLambda implements Function2<Object, Object, Object> {
    public final DownloadServiceExt2 service;
    public final DownloadEntity record;

    public ServiceDownloadSuspendAction(DownloadServiceExt2 downloadServiceExt2, DownloadEntity downloadEntity, Continuation continuation) {
        super(2, continuation);
        this.service = downloadServiceExt2;
        this.record = downloadEntity;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        // Each run gets its own instance with the same service and record, bound to completion.
        return new ServiceDownloadSuspendAction(this.service, this.record, completion);
    }

    @Override // Function2
    public final Object invoke(Object scope, Object completion) {
        // scope must be a CoroutineScope and completion a Continuation, or the casts throw. The
        // value from invokeSuspend is ignored and Unit returned.
        ServiceDownloadSuspendAction serviceDownloadSuspendAction = (ServiceDownloadSuspendAction) create((CoroutineScope) scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        serviceDownloadSuspendAction.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // A failed result is rethrown before startDownload, so no download starts in that case.
        ResultKt.throwOnFailure(result);
        // Arguments go fileUrl first, then fileName. fileUrl is the primary key of the downloads
        // table.
        this.service.startDownload(this.record.fileUrl, this.record.fileName);
        return Unit.INSTANCE;
    }
}
