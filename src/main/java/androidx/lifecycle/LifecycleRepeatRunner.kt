/*
 * Keeps the caller suspended until the lifecycle is destroyed or the caller is cancelled.
 * Meanwhile it launches block in launchScope each time the lifecycle reaches state, and cancels it
 * each time the lifecycle drops back below. MainRepeatRunner runs it on the main dispatcher.
 */
package androidx.lifecycle

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex

/**
 * Implements a suspend function of a scope so it can be handed to withContext; jobs go to
 * launchScope, not to the scope passed in.
 */
class LifecycleRepeatRunner(
    val lifecycle: Lifecycle,
    val state: Lifecycle.State,
    val launchScope: CoroutineScope,
    val block: suspend CoroutineScope.() -> Unit
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {

        // An already destroyed lifecycle returns at once and launches nothing.
        if (lifecycle.currentState == Lifecycle.State.DESTROYED) return

        // Kept outside the suspension so the finally block can still reach the latest job and the
        // observer.
        var launchedJob: Job? = null
        var observer: LifecycleEventObserver? = null

        try {
            // Only ON_DESTROY resumes this. A cancelled caller leaves it with a
            // CancellationException, which still runs the finally.
            suspendCancellableCoroutine<Unit> { cont ->

                val startEvent = Lifecycle.Event.upTo(state)
                // For STARTED, the block starts on ON_START and is cancelled on ON_STOP.
                val cancelEvent = Lifecycle.Event.downFrom(state)
                // There is one mutex per call, shared by every job this call launches. With
                // RESUMED, ON_PAUSE cancels the first job, and the next ON_RESUME launches a
                // second job that waits until the first has unwound.
                val mutex = Mutex()

                observer = LifecycleEventObserver { _, event ->

                    when {
                        event == startEvent -> {
                            // Every start launches a fresh job. The shared mutex keeps it waiting
                            // until the cancelled one ends.
                            launchedJob = launchScope.launch(block = LockedBlockRunner(mutex, block))
                        }
                        // Before the cancel branch: for CREATED the cancel event is ON_DESTROY too.
                        // The finally below cancels the job.
                        event == Lifecycle.Event.ON_DESTROY -> {
                            // If the coroutine is cancelled before this callback is invoked the upstream,
                            // continuation's result will be discarded.
                            cont.resume(Unit) {}
                        }
                        event == cancelEvent -> {
                            launchedJob?.cancel()
                            launchedJob = null
                        }
                    }

                }
                // Adding the observer replays events up to the current state, so an already
                // started lifecycle launches immediately.
                lifecycle.addObserver(observer!!)

            }

        } finally {
            // Reached after ON_DESTROY or caller cancellation. Stops the job and detaches the
            // observer.
            launchedJob?.cancel()
            observer?.let(lifecycle::removeObserver)
        }

    }
}
