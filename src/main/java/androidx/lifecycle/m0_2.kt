package androidx.lifecycle

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Mutex

// Runs the block in its own scope while holding the mutex.
class m0_2(
    val k: Mutex,
    val l: suspend CoroutineScope.() -> Unit
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // A new run waits for the previous run and its children to finish.
        k.lock()
        try {
            coroutineScope(l0_2(l))
        } finally {
            k.unlock()
        }
    }
}
