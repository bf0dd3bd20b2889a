/*
 * Tears the recording down in a fixed order: recorder, virtual display, this callback's
 * registration, the shared recordingState, and finally the foreground notification and the service
 * itself. Each field is nulled once released, so nothing is released twice.
 */
package recording

import android.app.Service
import android.media.projection.MediaProjection
import android.util.Log
import pro.lanreria.android.record.ScreenRecordingService

/**
 * Finishes a recording when its projection stops, whether the service's STOP_RECORDING or the
 * system ended it: the recorder, the virtual display and the foreground service are let go.
 */
class ProjectionCallback(val service: ScreenRecordingService) : MediaProjection.Callback() {
    override fun onStop() {
        Log.d("DEVLOG", "stopRecording2")
        try {
            // Already stopped when STOP_RECORDING came first; then this throws and is ignored.
            service.getRecorder().stop()
        } catch (e: Exception) {
        }
        // Runs even when stop threw, returning the recorder to its idle state for the next
        // recording.
        service.getRecorder().reset()
        service.virtualDisplay?.release()
        service.virtualDisplay = null
        service.mediaProjection?.unregisterCallback(this)
        service.mediaProjection = null
        // Observers see the recording end before the service goes away.
        ScreenRecordingService.recordingState.value = false
        service.stopForeground(Service.STOP_FOREGROUND_REMOVE)
        service.stopSelf()
    }
}
