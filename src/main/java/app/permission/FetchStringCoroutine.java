/*
 * Coroutine body that checks whether a URL answers with usable text. It sends a blocking GET
 * through the given OkHttpClient and reads the whole body as a string. It returns the URL itself
 * for a successful response with a non-blank body, otherwise null. create and invoke start a fresh
 * copy with the same URL and client for each run.
 */
package app.permission;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;

import kotlinx.coroutines.CoroutineScope;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.connection.RealCall;

public final class FetchStringCoroutine
extends SuspendLambda
	implements Function2<Object, Object, Object>
{
	public final String url;

	public final OkHttpClient httpClient;

	public FetchStringCoroutine(String url, OkHttpClient httpClient, Continuation completion)
	{
		super(2, completion);

		this.url = url;
		this.httpClient = httpClient;
	}

	@Override
	public final Continuation create(Object value, Continuation completion)
	{
		return new FetchStringCoroutine(url, httpClient, completion);
	}

	@Override
	public final Object invoke(Object value, Object completion)
	{
		return ((FetchStringCoroutine) create((CoroutineScope) value, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
	}

	@Override
	public final Object invokeSuspend(Object o)
	{
		ResultKt.throwOnFailure(o);

		Request.Builder requestBuilder = new Request.Builder();
		// The URL is parsed here, outside the try, so a malformed URL throws out of this method
		// rather than yielding null.
		requestBuilder.url(url);

		Request requestData = requestBuilder.build();
		Object result = null;

		try
		{
			// execute blocks the calling thread until the response arrives; I/O failures reach the
			// outer catch and the method returns null.
			Response response = new RealCall(httpClient, requestData, false).execute();
			boolean hasText;

			try
			{
				ResponseBody body = response.body();

				String bodyString = body != null ? body.string() : null;

				hasText = response.isSuccessful() && bodyString != null && !StringsKt.isBlank(bodyString);
			}
			catch(Throwable t2)
			{
				// closeFinally closes the response and keeps t2 as the primary error. The outer
				// catch absorbs rethrown Exceptions, but Errors escape.
				CloseableKt.closeFinally(response, t2);
				throw t2;
			}

			CloseableKt.closeFinally(response, null);

			// the url counts only when the response had a non-blank body
			if(hasText)
				result = url;
		}
		catch(Exception e)
		{/*ignored*/}

		return result;
	}
}
