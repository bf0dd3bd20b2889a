/*
 * Starts the repeat chain: it switches to the main dispatcher and runs LifecycleRepeatRunner
 * there, passing the caller's scope as the scope each block job is launched in.
 */
package androidx.lifecycle

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MainRepeatRunner(
    val lifecycle: Lifecycle,
    val state: Lifecycle.State,
    val block: suspend CoroutineScope.() -> Unit
) : suspend (CoroutineScope) -> Unit {

    /**
     * Observer callbacks and launches stay on main. Immediate skips redispatch when already there.
     */
    override suspend fun invoke(scope: CoroutineScope) =
        withContext(Dispatchers.Main.immediate, LifecycleRepeatRunner(lifecycle, state, scope, block))
}
