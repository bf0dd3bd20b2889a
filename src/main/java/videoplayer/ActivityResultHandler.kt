package videoplayer

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import pro.lanreria.android.record.ScreenRecordingService
import pro.lanreria.android.ui.VideoPlayerActivity
import recording.RecordingConfig

/**
 * 0: the screen-capture consent came back; when given, the recording service starts with it.
 * 1: the settings screen closed; the subtitles are set up again.
 */
class ActivityResultHandler(val activity: VideoPlayerActivity, val index: Int) : ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        when (index) {
            0 -> {
                val data = result.data
                if (result.resultCode != Activity.RESULT_OK || data == null) {
                    return
                }
                val intent = Intent(activity, ScreenRecordingService::class.java)
                intent.action = "START_RECORDING"
                intent.putExtra("KEY_RECORDING_CONFIG", RecordingConfig(result.resultCode, data))
                activity.startForegroundService(intent)
                activity.isRecording = true
                activity.updateRecordingIcon()
            }
            else -> activity.setupSubtitles()
        }
    }
}
