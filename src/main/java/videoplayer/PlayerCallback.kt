package videoplayer

import android.media.AudioManager
import android.view.View
import androidx.lifecycle.Observer
import androidx.media3.common.MediaItem
import ads.Ad
import pro.lanreria.android.App
import pro.lanreria.android.data.FontInitializer
import pro.lanreria.android.data.PlayerTheme
import pro.lanreria.android.R
import pro.lanreria.android.ui.VideoPlayerActivity

/**
 * Callbacks of the player: 0 a system setting changed, 1 the font theme changed, 2 the ad to
 * show (or null), 3 the episode the episode picker chose.
 */
class PlayerCallback(val activity: VideoPlayerActivity, val index: Int) : (Any?) -> Unit, Observer<Any?> {

    override fun onChanged(value: Any?) = invoke(value)

    override fun invoke(value: Any?) {
        val a = activity
        when (index) {
            0 -> {
                // Volume changed with the keys or by another app.
                val slider = a.controllerBinding.volumeLayout.volumeSlider
                val volume = a.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC).toFloat()
                if (volume in slider.valueFrom..slider.valueTo && volume != slider.value) {
                    slider.value = volume
                    a.updateVolumeText(volume)
                }
            }
            1 -> {
                val typeface = if (value == PlayerTheme.VAZIR) FontInitializer.vazir else FontInitializer.iranyekan
                if (typeface != null) {
                    val c = a.controllerBinding
                    for (text in listOf(c.titleText, c.episodeText, c.qualityText, c.speedText, c.volumeLayout.volumeText)) {
                        text.typeface = typeface
                    }
                }
            }
            2 -> {
                val ad = value as Ad?
                if (ad == null) {
                    a.startPlayback(a.currentLink!!, a.startPosition)
                    return
                }
                a.isAdPlaying = true
                a.isAdSkippable = false
                a.showController(false)
                a.binding.adLinkButton.tag = ad.link
                a.binding.adLinkButton.visibility = if (ad.link.isNullOrEmpty()) View.GONE else View.VISIBLE
                a.binding.adSkipButton.visibility = View.VISIBLE
                a.binding.adSkipButton.setOnClickListener(PlayerClickListener(a, 22))
                a.adCountdown = 7
                a.binding.adSkipButton.text = a.getString(R.string.ad_countdown, a.adCountdown)
                a.adHandler.postDelayed(a.adCountdownRunnable, 1000)
                // An ad that has not started within the timeout is given up.
                a.adHandler.postDelayed(a.adTimeoutRunnable, 15000)
                a.player?.setMediaItem(MediaItem.fromUri(ad.video))
                a.player?.prepare()
                a.player?.playWhenReady = true
            }
            else -> {
                @Suppress("UNCHECKED_CAST")
                val choice = value as Pair<Int, Int>? ?: return
                App.sharedState.value = null
                a.binding.loadingLayout.visibility = View.VISIBLE
                a.selectEpisode(choice.first, choice.second)
                a.startPlayback(a.currentLink!!, a.getSavedPosition() * 1000)
            }
        }
    }
}
