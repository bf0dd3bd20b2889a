/*
 * Checks the screen recording service's lifecycle. A START_RECORDING intent with an approved
 * RecordingConfig puts the service in the foreground and sets the isRecording flag, while the end
 * of the projection or destroying the service clears it. The flag is read on the class, not an
 * instance, so each test ends with it false.
 */
package pro.lanreria.android.record

import android.app.Activity
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaRecorder
import pro.lanreria.android.R
import recording.ProjectionCallback
import recording.RecordingConfig

@RunWith(RobolectricTestRunner::class)
class ScreenRecordingServiceTest {

    @Test
    fun startRecordsInTheForegroundAndTheEndOfTheProjectionStopsIt() {
        val start = Intent().setAction("START_RECORDING")
            .putExtra("KEY_RECORDING_CONFIG", RecordingConfig(Activity.RESULT_OK, Intent("consent")))
        val controller = Robolectric.buildService(ScreenRecordingService::class.java, start).create()
        val service = controller.get()
        // startCommand delivers the intent passed to buildService.
        controller.startCommand(0, 1)
        val shadow = shadowOf(service)
        assertEquals(R.drawable.warning_48px, shadow.lastForegroundNotification.smallIcon.resId)
        assertTrue(ScreenRecordingService.isRecording.value)
        // Calls the projection callback's onStop as if capture had ended; the service must then
        // stop itself and leave the foreground.
        ProjectionCallback(service).onStop()
        assertFalse(ScreenRecordingService.isRecording.value)
        assertTrue(shadow.isStoppedBySelf)
        assertTrue(shadow.isForegroundStopped)
    }

    @Test
    fun destroyingTheServiceReleasesARunningRecording() {
        val start = Intent().setAction("START_RECORDING")
            .putExtra("KEY_RECORDING_CONFIG", RecordingConfig(Activity.RESULT_OK, Intent("consent")))
        val controller = Robolectric.buildService(ScreenRecordingService::class.java, start).create()
        controller.startCommand(0, 1)
        val recorder = shadowOf(controller.get().getRecorder())
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.state)
        controller.destroy()
        // Destroy alone, with no stop command, releases the recorder.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.state)
        assertFalse(ScreenRecordingService.isRecording.value)
    }
}
