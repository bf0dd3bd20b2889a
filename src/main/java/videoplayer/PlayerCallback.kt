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
        when (index) {
            0 -> {
                // Volume changed with the keys or by another app.
                val slider = activity.controllerBinding.volumeLayout.volumeSlider
                val volume = activity.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC).toFloat()
                if (volume in slider.valueFrom..slider.valueTo && volume != slider.value) {
                    slider.value = volume
                    activity.updateVolumeText(volume)
                }
            }
            1 -> {
                val typeface = if (value == PlayerTheme.VAZIR) FontInitializer.vazir else FontInitializer.iranyekan
                if (typeface != null) {
                    val controls = activity.controllerBinding
                    for (text in listOf(controls.titleText, controls.episodeText, controls.qualityText, controls.speedText, controls.volumeLayout.volumeText)) {
                        text.typeface = typeface
                    }
                }
            }
            2 -> {
                val ad = value as Ad?
                if (ad == null) {
                    activity.startPlayback(activity.currentLink!!, activity.startPosition)
                    return
                }
                activity.isAdPlaying = true
                activity.isAdSkippable = false
                activity.showController(false)
                activity.binding.adLinkButton.tag = ad.link
                activity.binding.adLinkButton.visibility = if (ad.link.isNullOrEmpty()) View.GONE else View.VISIBLE
                activity.binding.adSkipButton.visibility = View.VISIBLE
                activity.binding.adSkipButton.setOnClickListener(PlayerClickListener(activity, 22))
                activity.adCountdown = 7
                activity.binding.adSkipButton.text = activity.getString(R.string.ad_countdown, activity.adCountdown)
                activity.adHandler.postDelayed(activity.adCountdownRunnable, 1000)
                // An ad that has not started within the timeout is given up.
                activity.adHandler.postDelayed(activity.adTimeoutRunnable, 15000)
                activity.player?.setMediaItem(MediaItem.fromUri(ad.video))
                activity.player?.prepare()
                activity.player?.playWhenReady = true
            }
            else -> {
                @Suppress("UNCHECKED_CAST")
                val choice = value as Pair<Int, Int>? ?: return
                App.sharedState.value = null
                activity.binding.loadingLayout.visibility = View.VISIBLE
                activity.selectEpisode(choice.first, choice.second)
                activity.startPlayback(activity.currentLink!!, activity.getSavedPosition() * 1000)
            }
        }
    }
}
