package androidx.lifecycle

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class p0_2(
    val j: Lifecycle,
    val k: Lifecycle.State,
    val l: suspend CoroutineScope.() -> Unit
) : suspend (CoroutineScope) -> Unit {

    /**
     * Observer callbacks and launches stay on main. Immediate skips redispatch when already there.
     */
    override suspend fun invoke(scope: CoroutineScope) =
        withContext(Dispatchers.Main.immediate, o0_2(j, k, scope, l))
}
