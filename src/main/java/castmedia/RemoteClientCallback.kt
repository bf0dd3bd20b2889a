/*
 * Checks on every status update whether the Cast receiver is playing, and if so pauses the
 * activity's local player.
 */
package castmedia

import com.google.android.gms.cast.framework.media.RemoteMediaClient
import pro.lanreria.android.ui.VideoPlayerActivity

/**
 * Index 2: while the Cast receiver plays, the phone's own player stays paused.
 */
class RemoteClientCallback(val index: Int, val activity: VideoPlayerActivity) : RemoteMediaClient.Callback() {
    override fun onStatusUpdated() {
        // The session is fetched anew on each update, so a session started later is still seen;
        // with no session or client nothing happens.
        val client = VideoPlayerActivity.getCastSession()?.remoteMediaClient ?: return
        if (client.isPlaying) {
            activity.player?.pause()
        }
    }
}
