package videoplayer

import android.util.Log
import android.widget.Toast
import com.connectsdk.service.capability.MediaPlayer
import com.connectsdk.service.command.ServiceCommandError
import pro.lanreria.android.ui.VideoPlayerActivity

/**
 * The TV took the media: the phone pauses. A refusal is reported.
 */
class DeviceLaunchListener(val activity: VideoPlayerActivity) : MediaPlayer.LaunchListener {
    override fun onSuccess(launchObject: MediaPlayer.MediaLaunchObject) {
        activity.player?.pause()
    }

    override fun onError(error: ServiceCommandError) {
        Log.e("DARIUS", "TV launch failed", error)
        Toast.makeText(activity, error.message, Toast.LENGTH_SHORT).show()
    }
}
