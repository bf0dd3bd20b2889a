/*
 * Coroutine body that shows a short toast with a failed download's exception message, using the
 * service's application context. It has no suspension point. invoke builds a fresh instance
 * through create and runs invokeSuspend once, then returns Unit.
 */
package app.download.store;

import android.widget.Toast;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import pro.lanreria.android.download.DownloadServiceExt2;

public final class DownloadFailedToastAction extends SuspendLambda implements Function2<Object, Object, Object> {
    public final DownloadServiceExt2 service;
    public final Exception error;

    public DownloadFailedToastAction(DownloadServiceExt2 downloadServiceExt2, Exception exc, Continuation continuation) {
        super(2, continuation);
        this.service = downloadServiceExt2;
        this.error = exc;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        // Each run gets its own instance carrying the same service and error, bound to the given
        // completion.
        return new DownloadFailedToastAction(this.service, this.error, completion);
    }

    @Override // Function2
    public final Object invoke(Object scope, Object completion) {
        // scope must be a CoroutineScope and completion a Continuation, or the casts throw. The
        // value from invokeSuspend is dropped and Unit is returned instead.
        DownloadFailedToastAction downloadFailedToastAction = (DownloadFailedToastAction) create((CoroutineScope) scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        downloadFailedToastAction.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // If the coroutine was resumed with a failure, it is rethrown here and no toast appears.
        ResultKt.throwOnFailure(result);
        // A null message is concatenated as the text "null".
        Toast.makeText(this.service.getApplicationContext(), "Download failed: " + this.error.getMessage(), Toast.LENGTH_SHORT).show();
        return Unit.INSTANCE;
    }
}
