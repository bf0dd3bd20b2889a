/*
 * Disposable that cancels a pending block: dispose removes the stored Runnable from the
 * dispatcher's handler, and a second call finds nothing left to remove.
 */
package app.dispatch;

import coroutine.BlockTask;
import coroutine.Disposable;

public final class HandlerDisposable
implements Disposable
{
	public final HandlerDispatcher dispatcher;
	public final Runnable block;

	public HandlerDisposable(HandlerDispatcher dispatcher, BlockTask block)
	{
		this.dispatcher = dispatcher;
		this.block = block;
	}

	@Override
	public final void dispose()
	{
		dispatcher.handler.removeCallbacks(block);
	}
}
