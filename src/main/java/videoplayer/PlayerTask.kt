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
        val a = activity
        when (index) {
            0 -> {
                a.adCountdown--
                if (a.adCountdown <= 0) {
                    a.isAdSkippable = true
                    a.binding.adSkipButton.text = a.getString(R.string.ad_skip)
                } else {
                    a.binding.adSkipButton.text = a.getString(R.string.ad_countdown, a.adCountdown)
                    a.adHandler.postDelayed(this, 1000)
                }
            }
            1 -> a.playNextEpisode()
            2 -> a.hideSkipButton()
            3 -> {
                if (!VideoPlayerActivity.isOnline(a)) {
                    a.networkHandler.postDelayed(this, 3000)
                    return
                }
                val player = a.player ?: return
                // A failed load is retried from where it stopped.
                if (player.playerError != null || player.playbackState == Player.STATE_IDLE) {
                    player.prepare()
                    player.play()
                }
            }
            else -> {
                val player = a.player
                if (player != null && !a.isAdPlaying && !a.isTrailer && a.item.isSerie &&
                    player.currentPosition >= SKIP_FROM_MS && a.handledEvents.add("intro")
                ) {
                    a.isAdShowing = true
                    a.binding.skipButton.visibility = View.VISIBLE
                    a.skipHandler.postDelayed(a.skipRunnable, SKIP_SHOWN_MS)
                }
                a.positionHandler.postDelayed(this, 1000)
            }
        }
    }
}
