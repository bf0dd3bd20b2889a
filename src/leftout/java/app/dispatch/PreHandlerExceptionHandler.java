/*
 * Exception-handler context element that forwards an uncaught exception to the thread's
 * uncaught-exception pre-handler, and only on API levels 26 and 27. It looks up the static Thread
 * method for that pre-handler by reflection on first use and caches the outcome in _preHandler. On
 * every other API level it does nothing.
 */
package app.dispatch;

import android.os.Build;

import coroutine.ExceptionHandler;
import coroutine.ExceptionHandlerKey;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import runtime.ContextElement;
import runtime.ExecutionContext;

public final class PreHandlerExceptionHandler
	extends ContextElement
		implements ExceptionHandler
{
	/* holds this until the lookup ran, then the found method or null */
	private volatile Object _preHandler = this;

	public PreHandlerExceptionHandler()
	{
		super(ExceptionHandlerKey.INSTANCE);
	}

	public void handleUncaughtException(ExecutionContext context, Throwable exception)
	throws IllegalAccessException, InvocationTargetException
	{
		Method method;
		Object result;
		Thread.UncaughtExceptionHandler handler;

		// Outside 26 and 27 the method returns at once and never touches the cache.
		if(Build.VERSION.SDK_INT >= 26 && Build.VERSION.SDK_INT < 28)
		{
			Object tempHandler = _preHandler;

			if(tempHandler != this)
				method = (Method) tempHandler;
			else
			{
				try
				{
					method = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler");

					// invoke(null) below needs a static method, so one that is not both public and
					// static counts as absent. A failed lookup also stores null, and the lookup is
					// not retried. Two threads may both run it, each storing its own result.
					if(!Modifier.isPublic(method.getModifiers()) || !Modifier.isStatic(method.getModifiers()))
						method = null;
				}
				catch(Throwable e)
				{
					method = null;
				}

				_preHandler = method;
			}

			// Exceptions from the reflective call propagate to the caller; a result that is not a
			// handler, including null, is skipped.
			result = method != null ? method.invoke(null) : null;
			handler = result instanceof Thread.UncaughtExceptionHandler ? (Thread.UncaughtExceptionHandler) result : null;

			if(handler != null)
				handler.uncaughtException(Thread.currentThread(), exception);
		}
	}
}
