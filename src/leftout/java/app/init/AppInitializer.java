/*
 * Static setup that registers four InitTask instances with WindowStyler, in the order 5, 2, 3, 4,
 * when the class first initializes. It keeps task 3's registration in mainRegistration.
 */
package app.init;

import helpers.WindowStyler;

import registry.Registration;

import settings.BuildValues;

import startup.InitTask;

public abstract class AppInitializer
{
	public static final Registration mainRegistration;

	static
	{
		WindowStyler.register(new InitTask(5));
		WindowStyler.register(new InitTask(2));
		mainRegistration = WindowStyler.register(new InitTask(3));

		int value = BuildValues.value;

		WindowStyler.register(new InitTask(4));
	}
}
