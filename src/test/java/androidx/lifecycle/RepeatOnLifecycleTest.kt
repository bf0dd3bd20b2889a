/*
 * Drives MainRepeatRunner against a LifecycleRegistry that the test moves by hand under
 * Robolectric, and logs start and stop markers from the repeated block. Each state change is
 * followed by idling the main looper, because the runner's coroutines run there. The tests check
 * four things: the block starts on reaching the target state and is cancelled on falling below it.
 * A restart waits for the earlier run to finish. The repeat ends and removes its observer on
 * DESTROYED or when the caller is cancelled.
 */
package androidx.lifecycle

import android.os.Looper
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * GlobalScope needs this opt-in. Launching there gives each test a Job it can check or cancel on
 * its own.
 */
@OptIn(DelicateCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class RepeatOnLifecycleTest {

    /**
     * A bare owner whose only state is the registry that the tests move directly.
     */
    private val owner = object : LifecycleOwner {
        override val lifecycle: LifecycleRegistry = LifecycleRegistry(this)
    }
    private val registry = owner.lifecycle
    /**
     * Ordered log of block runs. Assertions compare whole lists, so every extra or missing start
     * or stop fails a test.
     */
    private val events = mutableListOf<String>()

    // Runs MainRepeatRunner the way repeatOnLifecycle does: in a coroutineScope of a main-thread coroutine.
    private fun repeat(block: suspend kotlinx.coroutines.CoroutineScope.() -> Unit) =
        GlobalScope.launch(Dispatchers.Main) {
            coroutineScope { MainRepeatRunner(registry, Lifecycle.State.STARTED, block).invoke(this) }
        }

    private fun moveTo(state: Lifecycle.State) {
        registry.currentState = state
        // Changing the state sends lifecycle events at once. The coroutine work they trigger is
        // queued on the main looper, so idling runs it before any assertion.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private val runUntilCancelled: suspend kotlinx.coroutines.CoroutineScope.() -> Unit = {
        events += "start"
        try {
            // The block parks until cancelled. The finally adds stop, so every stop marks the end
            // of one run.
            awaitCancellation()
        } finally {
            events += "stop"
        }
    }

    @Test
    fun blockRunsWhileStartedAndRestartsUntilDestroyed() {
        // Starting below STARTED, the block must not run until the state rises.
        moveTo(Lifecycle.State.CREATED)
        val job = repeat(runUntilCancelled)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(emptyList<String>(), events)

        // RESUMED is above STARTED, so reaching it also starts the block.
        moveTo(Lifecycle.State.RESUMED)
        assertEquals(listOf("start"), events)
        moveTo(Lifecycle.State.CREATED)
        assertEquals(listOf("start", "stop"), events)
        moveTo(Lifecycle.State.STARTED)
        assertEquals(listOf("start", "stop", "start"), events)

        // DESTROYED both cancels the running block and completes the repeat. An observer count of
        // 0 shows the runner unregistered itself.
        moveTo(Lifecycle.State.DESTROYED)
        assertEquals(listOf("start", "stop", "start", "stop"), events)
        assertTrue(job.isCompleted)
        assertEquals(0, registry.observerCount)
    }

    @Test
    fun createdRepeatEndsOnDestroy() {
        moveTo(Lifecycle.State.CREATED)
        val job = GlobalScope.launch(Dispatchers.Main) {
            // CREATED is already reached, so the block starts as soon as the launch runs.
            coroutineScope { MainRepeatRunner(registry, Lifecycle.State.CREATED, runUntilCancelled).invoke(this) }
        }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("start"), events)

        // For CREATED the cancel event is ON_DESTROY, which also ends the repeat.
        moveTo(Lifecycle.State.DESTROYED)
        assertEquals(listOf("start", "stop"), events)
        assertTrue(job.isCompleted)
        assertEquals(0, registry.observerCount)
    }

    @Test
    fun restartWaitsForTheCancelledRunToFinish() {
        val cleanupDone = CompletableDeferred<Unit>()
        moveTo(Lifecycle.State.STARTED)
        repeat {
            events += "start"
            try {
                awaitCancellation()
            } finally {
                // NonCancellable lets the finally suspend despite the cancellation, which holds
                // the first run open until cleanupDone completes.
                withContext(NonCancellable) { cleanupDone.await() }
                events += "stop"
            }
        }
        shadowOf(Looper.getMainLooper()).idle()

        moveTo(Lifecycle.State.CREATED)
        // Returning to STARTED while the old run is still in its finally must not start a second
        // run yet.
        moveTo(Lifecycle.State.STARTED)
        assertEquals(listOf("start"), events)

        cleanupDone.complete(Unit)
        // Once the cleanup ends, the old run logs stop and only then does the pending restart log
        // start.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("start", "stop", "start"), events)
    }

    @Test
    fun destroyedLifecycleOrCancelledCallerEndsTheRepeat() {
        moveTo(Lifecycle.State.STARTED)
        val job = repeat(runUntilCancelled)
        shadowOf(Looper.getMainLooper()).idle()
        // Cancelling the caller's job stops the block and removes the observer, even though the
        // lifecycle is still STARTED.
        job.cancel()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("start", "stop"), events)
        assertEquals(0, registry.observerCount)

        moveTo(Lifecycle.State.DESTROYED)
        // A repeat started on a DESTROYED lifecycle completes at once and never runs the block.
        val late = repeat(runUntilCancelled)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(late.isCompleted)
        assertEquals(listOf("start", "stop"), events)
    }
}
