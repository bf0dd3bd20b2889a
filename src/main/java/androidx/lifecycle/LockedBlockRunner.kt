/*
 * Wraps each block launched by LifecycleRepeatRunner so that runs sharing one mutex never overlap.
 */
package androidx.lifecycle

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Mutex

// Runs the block in its own scope while holding the mutex.
class LockedBlockRunner(
    val mutex: Mutex,
    val block: suspend CoroutineScope.() -> Unit
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // A new run waits for the previous run and its children to finish.
        mutex.lock()
        try {
            coroutineScope(ScopedBlockRunner(block))
        } finally {
            // Unlocking in finally means a cancelled or failing run still lets the next one start.
            mutex.unlock()
        }
    }
}
