package videoplayer

import android.util.Log
import android.widget.Toast
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.android.gms.common.api.ResultCallback
import pro.lanreria.android.ui.VideoPlayerActivity

/**
 * When the receiver has loaded the media the phone pauses and the receiver gets the user's
 * subtitle style; a failed load is reported.
 */
class CastLoadResultCallback(val remoteMediaClient: RemoteMediaClient, val activity: VideoPlayerActivity) :
    ResultCallback<RemoteMediaClient.MediaChannelResult> {
    override fun onResult(result: RemoteMediaClient.MediaChannelResult) {
        if (!result.status.isSuccess) {
            Log.e("DARIUS", "Cast load failed: ${result.status}")
            Toast.makeText(activity, "Cast: ${result.status.statusMessage}", Toast.LENGTH_SHORT).show()
            return
        }
        activity.player?.pause()
        activity.textTrackStyle?.let { remoteMediaClient.setTextTrackStyle(it) }
    }
}
