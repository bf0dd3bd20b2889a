package app.download.store;

import android.widget.Toast;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import pro.lanreria.android.download.DownloadServiceExt2;

/**
 * Shows a toast that the internet connection dropped and the download was paused.
 */
public final class NetworkLostToast extends SuspendLambda implements Function2<Object, Object, Object> {
    public final DownloadServiceExt2 service;

    public NetworkLostToast(DownloadServiceExt2 downloadServiceExt2, Continuation continuation) {
        super(2, continuation);
        this.service = downloadServiceExt2;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // This builds a fresh instance bound to the given continuation, then runs its body with
        // Unit.
        NetworkLostToast toast = (NetworkLostToast) create((CoroutineScope) scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        toast.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new NetworkLostToast(this.service, completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        // The text is fixed, and nothing about the cause is shown. The toast uses the application
        // context rather than the service itself.
        Toast.makeText(this.service.getApplicationContext(), "\u0627\u062a\u0635\u0627\u0644 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a \u0642\u0637\u0639 \u0634\u062f. \u062f\u0627\u0646\u0644\u0648\u062f \u0628\u0647 \u062d\u0627\u0644\u062a \u0645\u06a9\u062b \u062f\u0631\u0622\u0645\u062f.", Toast.LENGTH_SHORT).show();
        return Unit.INSTANCE;
    }
}
