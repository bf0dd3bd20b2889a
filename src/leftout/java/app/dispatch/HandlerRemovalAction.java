/*
 * One-argument function that undoes a pending action, chosen by kind. Kind 0 removes the payload
 * Runnable from the target dispatcher's handler; any other kind releases the payload on the target
 * Guard. The argument must be a Throwable or null, or the cast throws. Every call returns
 * EmptyResult.VALUE.
 */
package app.dispatch;

import functions.UnaryFunction;

import lambdas.LambdaBase;

import lang.EmptyResult;

import sync.Guard;

import tasks.PendingTask;

public final class HandlerRemovalAction
	extends LambdaBase
		implements UnaryFunction
{
	public final Object payload;

	public final Object target;

	public final int kind;

	public HandlerRemovalAction(int kind, Object baseThisArg, PendingTask restArg)
	{
		super(1);

		this.kind = kind;
		this.target = baseThisArg;
		this.payload = restArg;
	}

	@Override
	public final Object invoke(Object object)
	{
		Throwable throwable = (Throwable) object;

		switch(kind)
		{
			case 0:
				((HandlerDispatcher) target).handler.removeCallbacks((Runnable) payload);

				break;

			default:
				((Guard) target).release(payload);
		}

		return EmptyResult.VALUE;
	}
}
