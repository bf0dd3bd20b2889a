package androidx.lifecycle

import kotlinx.coroutines.CoroutineScope

// Runs the wrapped block with the given scope as its receiver.
class ScopedBlockRunner(
    val block: suspend CoroutineScope.() -> Unit
) : suspend (CoroutineScope) -> Unit {

    /**
     * Lets a scope-receiver block run where a plain function is expected.
     */
    override suspend fun invoke(scope: CoroutineScope) = block(scope)
}
