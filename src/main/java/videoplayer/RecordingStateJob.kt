/*
 * A suspend lambda that collects the recording service's isRecording flow inside whatever scope
 * runs it. It mirrors each changed value into the activity's flag and record icon.
 */
package videoplayer

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import pro.lanreria.android.record.ScreenRecordingService
import pro.lanreria.android.ui.VideoPlayerActivity

/**
 * Keeps the record button in step with the recording service, which may stop by itself. The
 * continuation argument is unused.
 */
class RecordingStateJob(val activity: VideoPlayerActivity, continuation: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Collection suspends here until the flow completes or the running coroutine is cancelled.
        ScreenRecordingService.isRecording.collect { recording ->
            if (recording != activity.isRecording) {
                // Only a value that differs from the activity's flag updates it and redraws the
                // icon, so repeated equal emissions do nothing.
                activity.isRecording = recording
                activity.updateRecordingIcon()
            }
        }
    }
}
