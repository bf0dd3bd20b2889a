package androidx.lifecycle

import kotlinx.coroutines.CoroutineScope

// Runs the wrapped block with the given scope as its receiver.
class l0_2(
    val j: suspend CoroutineScope.() -> Unit
) : suspend (CoroutineScope) -> Unit {

    /**
     * Lets a scope-receiver block run where a plain function is expected.
     */
    override suspend fun invoke(scope: CoroutineScope) = j(scope)
}
