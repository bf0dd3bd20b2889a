/*
 * A coroutine body written out as a state machine: label says where to resume, index says which
 * address is next, and domain is the result cell shared with the caller. Each probe runs
 * FetchStringCoroutine on the IO dispatcher, and the first non-null answer ends the loop.
 * InvokeCallbackCoroutine then runs on the main dispatcher with that domain.
 */
package app.permission;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Ref;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;

import okhttp3.OkHttpClient;

/**
 * The splash's domain check: probes the addresses in order on IO, keeps the first that answers
 * in domain, then hands it (or null when none answered) to the callback on the main thread.
 */
public final class DomainCheckTask
	extends SuspendLambda
		implements Function2<Object, Object, Object>
{
	public final String[] addresses;

	public final Ref.ObjectRef<String> domain;

	public final OkHttpClient httpClient;

	public final Function1 callback;

	// which address the suspended probe was for
	public int index;

	public int label;

	public DomainCheckTask(String[] addresses, Ref.ObjectRef<String> domain, OkHttpClient httpClient, Function1 callback, Continuation completion)
	{
		super(2, completion);

		this.addresses = addresses;
		this.domain = domain;
		this.httpClient = httpClient;
		this.callback = callback;
	}

	@Override
	public final Continuation create(Object value, Continuation completion)
	{
		// Each start gets a fresh copy with label and index at 0, so probing begins at the first
		// address.
		return new DomainCheckTask(addresses, domain, httpClient, callback, completion);
	}

	@Override
	public final Object invoke(Object value, Object completion)
	{
		return ((DomainCheckTask) create((CoroutineScope) value, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
	}

	@Override
	public final Object invokeSuspend(Object o)
	{
		Object marker = IntrinsicsKt.getCOROUTINE_SUSPENDED();

		// A probe that failed resumes here as a failure, which rethrows and ends the task without
		// calling the callback.
		ResultKt.throwOnFailure(o);

		switch(label)
		{
			case 1:
				// resumed with the outcome of the probe of addresses[index]
				if(o != null)
					domain.element = (String) o;
				index++;
				break;
			case 2:
				return Unit.INSTANCE;
		}

		// If domain is already set, nothing is probed. For {a, b, c}, where a answers null and b
		// answers x, index goes 0, 1, 2, domain becomes x, and c is never asked.
		while(domain.element == null && index < addresses.length)
		{
			// Set before the call so that a suspended probe resumes in case 1.
			label = 1;
			Object result = BuildersKt.withContext(Dispatchers.getIO(), new FetchStringCoroutine(addresses[index], httpClient, null), this);

			if(result == marker)
				return marker;

			if(result != null)
				domain.element = (String) result;
			index++;
		}

		label = 2;
		if(BuildersKt.withContext(Dispatchers.getMain(), new InvokeCallbackCoroutine(domain.element, null, callback), this) == marker)
			return marker;

		return Unit.INSTANCE;
	}
}
