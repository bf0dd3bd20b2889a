/*
 * Coroutine body that hands a stored string to a one-argument callback. invoke builds a fresh copy
 * for the given scope and completion and runs invokeSuspend at once on the calling thread. It
 * returns Unit whatever the callback yields.
 */
package app.permission;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class InvokeCallbackCoroutine
	extends SuspendLambda
		implements Function2<Object, Object, Object>
{
	public final Function1 callback;

	public final String text;

	public InvokeCallbackCoroutine(String text, Continuation completion, Function1 callback)
	{
		super(2, completion);

		this.callback = callback;
		this.text = text;
	}

	@Override
	public final Continuation create(Object value, Continuation completion)
	{
		return new InvokeCallbackCoroutine(text, completion, callback);
	}

	@Override
	public final Object invoke(Object value, Object completion)
	{
		// The value must be a CoroutineScope or null, or the cast throws before the callback runs.
		InvokeCallbackCoroutine coroutine = (InvokeCallbackCoroutine) create((CoroutineScope) value, (Continuation) completion);
		Unit result = Unit.INSTANCE;

		coroutine.invokeSuspend(result);

		return result;
	}

	@Override
	public final Object invokeSuspend(Object o)
	{
		ResultKt.throwOnFailure(o);

		callback.invoke(text);

		return Unit.INSTANCE;
	}
}
