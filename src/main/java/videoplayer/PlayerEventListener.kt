package videoplayer

import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.media3.common.C
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.Tracks
import androidx.media3.common.text.CueGroup
import pro.lanreria.android.ui.VideoPlayerActivity

/**
 * Follows the player: the loading overlay, the play/pause icon, the end of an ad or an episode,
 * errors, subtitles (drawn by the activity's own subtitle view) and the audio tracks.
 */
class PlayerEventListener(val activity: VideoPlayerActivity) : Player.Listener {

    override fun onPlaybackStateChanged(playbackState: Int) {
        activity.isBuffering = playbackState == Player.STATE_BUFFERING
        when (playbackState) {
            Player.STATE_READY -> {
                activity.binding.loadingLayout.visibility = View.GONE
                activity.isPlayerStarted = true
                activity.isReleased = false
                if (activity.isAdPlaying) {
                    activity.adHandler.removeCallbacks(activity.adTimeoutRunnable)
                }
            }
            Player.STATE_ENDED -> {
                if (activity.isAdPlaying) {
                    activity.finishAd()
                } else if (!activity.isTrailer && activity.item.isSerie) {
                    activity.nextEpisodeHandler.post(activity.nextEpisodeRunnable)
                }
            }
        }
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        activity.controllerBinding.playPauseButton.setImageResource(
            if (isPlaying) android.R.drawable.ic_media_pause else android.R.drawable.ic_media_play
        )
    }

    override fun onPlayerError(error: PlaybackException) {
        Log.e("DARIUS", "player error", error)
        if (activity.isAdPlaying) {
            // A broken ad never keeps the user from the film.
            activity.finishAd()
        } else if (!VideoPlayerActivity.isOnline(activity)) {
            activity.networkHandler.removeCallbacks(activity.networkRetryRunnable)
            activity.networkHandler.postDelayed(activity.networkRetryRunnable, 3000)
        } else {
            Toast.makeText(activity, error.errorCodeName, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onCues(cueGroup: CueGroup) {
        activity.binding.subtitleView.setCues(cueGroup.cues)
    }

    override fun onTracksChanged(tracks: Tracks) {
        val audioGroups = tracks.groups.count { it.type == C.TRACK_TYPE_AUDIO }
        activity.controllerBinding.audioTrackButton.visibility = if (audioGroups > 1) View.VISIBLE else View.GONE
    }
}
