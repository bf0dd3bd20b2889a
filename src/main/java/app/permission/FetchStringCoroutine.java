package app.permission;

import coroutine.Scope;

import functions.BinaryFunction;

import helpers.WindowStyler;

import http.HttpResult;
import http.RequestBuilder;
import http.RequestHandler;
import http.ResponseContent;

import httpcall.RequestTask;

import lang.EmptyResult;

import markers.SuspendMarker;

import request.RequestData;

import runtime.Completion;

import strings.UrlUtils;

import suspending.SuspendBlock;

public final class FetchStringCoroutine
extends SuspendBlock
	implements BinaryFunction
{
	public final String url;

	public final RequestHandler httpClient;

	public FetchStringCoroutine(String url, RequestHandler httpClient, Completion completion)
	{
		super(2, completion);

		this.url = url;
		this.httpClient = httpClient;
	}

	@Override
	public final Completion create(Object value, Completion completion)
	{
		RequestHandler httpClient = this.httpClient;

		return new FetchStringCoroutine(url, httpClient, completion);
	}

	@Override
	public final Object invoke(Object value, Object completion)
	{
		// This returns invokeSuspend's result, which is the url or null.
		return ((FetchStringCoroutine) create((Scope) value, (Completion) completion)).invokeSuspend(EmptyResult.VALUE);
	}

	@Override
	public final Object invokeSuspend(Object o)
	{
		SuspendMarker marker = SuspendMarker.COROUTINE_SUSPENDED;

		WindowStyler.checkResult(o);

		RequestBuilder requestBuilder = new RequestBuilder();
		requestBuilder.url(url);

		RequestData requestData = requestBuilder.build();
		Object result = null;

		// An Exception from building, sending or reading leaves result null; an Error passes
		// through uncaught.
		try
		{
			HttpResult response = new RequestTask(httpClient, requestData, false).execute();
			boolean hasText;

			try
			{
				ResponseContent body = response.body;

				// A missing body counts the same as blank text.
				String bodyString = body != null ? body.readText() : null;

				// A failed response that carries a body still yields null.
				hasText = response.succeeded() && bodyString != null && !UrlUtils.isBlank(bodyString);
			}
			catch(Throwable t2)
			{
				// The response is closed with the failure first, and the failure is then rethrown
				// to the outer catch.
				WindowStyler.closeWith(response, t2);
				throw t2;
			}

			// On the normal path the response is closed before the result is set.
			WindowStyler.closeWith(response, null);

			// the url counts only when the response had a non-blank body
			if(hasText)
				result = url;
		}
		catch(Exception e)
		{/*ignored*/}

		return result;
	}
}
