/*
 * Factory for the main-thread dispatcher. createDispatcher ignores its list argument, wraps the
 * main Looper in a handler from HandlerFactory and returns a HandlerDispatcher around it. When no
 * main looper exists it throws IllegalStateException, and getHintMessage names the test-side
 * replacement.
 */
package app.dispatch;

import android.os.Looper;

import coroutine.MainDispatcher;

import dispatchers.DispatcherFactory;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

public final class LooperMainDispatcherFactory
implements DispatcherFactory
{
	@Override
	public int getLoadPriority()
	{
		return 1073741823;
	}

	@Override
	public String getHintMessage()
	{
		return "For tests Dispatchers.setMain from kotlinx-coroutines-test module can be used";
	}

	@Override
	public MainDispatcher createDispatcher(List list)
	throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException
	{
		Looper mainLooper = Looper.getMainLooper();

		if(mainLooper != null)
			return new HandlerDispatcher(HandlerFactory.create(mainLooper));

		throw new IllegalStateException("The main looper is not available");
	}
}
