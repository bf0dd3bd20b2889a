package videoplayer

import android.view.View
import androidx.media3.common.Player
import pro.lanreria.android.R
import pro.lanreria.android.ui.VideoPlayerActivity

/**
 * The player's timed jobs: 0 the ad countdown, 1 the next episode, 2 hiding the skip-intro button,
 * 3 the retry when the network is back, 4 the position tick.
 */
class PlayerTask(val activity: VideoPlayerActivity, val index: Int) : Runnable {

    companion object {
        // The skip-intro button shows once per episode, from this position, for SKIP_SHOWN_MS.
        const val SKIP_FROM_MS = 5000L
        const val SKIP_SHOWN_MS = 10000L
        // How far the skip-intro button seeks.
        const val INTRO_LENGTH_MS = 85000L
    }

    override fun run() {
        when (index) {
            0 -> {
                activity.adCountdown--
                if (activity.adCountdown <= 0) {
                    activity.isAdSkippable = true
                    activity.binding.adSkipButton.text = activity.getString(R.string.ad_skip)
                } else {
                    activity.binding.adSkipButton.text = activity.getString(R.string.ad_countdown, activity.adCountdown)
                    activity.adHandler.postDelayed(this, 1000)
                }
            }
            1 -> activity.playNextEpisode()
            2 -> activity.hideSkipButton()
            3 -> {
                if (!VideoPlayerActivity.isOnline(activity)) {
                    activity.networkHandler.postDelayed(this, 3000)
                    return
                }
                val player = activity.player ?: return
                // A failed load is retried from where it stopped.
                if (player.playerError != null || player.playbackState == Player.STATE_IDLE) {
                    player.prepare()
                    player.play()
                }
            }
            else -> {
                val player = activity.player
                if (player != null && !activity.isAdPlaying && !activity.isTrailer && activity.item.isSerie &&
                    player.currentPosition >= SKIP_FROM_MS && activity.handledEvents.add("intro")
                ) {
                    activity.isSkipIntroShowing = true
                    activity.binding.skipButton.visibility = View.VISIBLE
                    activity.skipHandler.postDelayed(activity.hideSkipButtonRunnable, SKIP_SHOWN_MS)
                }
                activity.positionHandler.postDelayed(this, 1000)
            }
        }
    }
}
