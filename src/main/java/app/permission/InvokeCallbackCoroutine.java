package app.permission;

import coroutine.Scope;

import functions.BinaryFunction;
import functions.UnaryFunction;

import helpers.WindowStyler;

import lang.EmptyResult;

import markers.SuspendMarker;

import runtime.Completion;

import suspending.SuspendBlock;

public final class InvokeCallbackCoroutine
	extends SuspendBlock
		implements BinaryFunction
{
	public final UnaryFunction callback;

	public final String text;

	public InvokeCallbackCoroutine(String text, Completion completion, UnaryFunction callback)
	{
		super(2, completion);

		this.callback = callback;
		this.text = text;
	}

	@Override
	public final Completion create(Object value, Completion completion)
	{
		// create ignores value and copies text and callback into a fresh instance bound to the new
		// completion.
		UnaryFunction temp = callback;

		return new InvokeCallbackCoroutine(text, completion, temp);
	}

	@Override
	public final Object invoke(Object value, Object completion)
	{
		InvokeCallbackCoroutine coroutine = (InvokeCallbackCoroutine) create((Scope) value, (Completion) completion);
		EmptyResult result = EmptyResult.VALUE;

		// The body never suspends. invoke therefore runs it directly and returns the empty result
		// itself.
		coroutine.invokeSuspend(result);

		return result;
	}

	@Override
	public final Object invokeSuspend(Object o)
	{
		SuspendMarker marker = SuspendMarker.COROUTINE_SUSPENDED;

		// The incoming result is checked before the callback runs.
		WindowStyler.checkResult(o);

		// Each run passes the stored text to the callback once.
		callback.invoke(text);

		return EmptyResult.VALUE;
	}
}
