package videoplayer

import android.media.AudioManager
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import com.google.android.material.slider.Slider
import pro.lanreria.android.R
import pro.lanreria.android.ui.VideoPlayerActivity

/**
 * UI jobs of the player: 0 the sliders once laid out, 1 the ad that never started, 2 hiding the
 * controls after a gesture, 3 the layout after picture-in-picture.
 */
class PlayerUiTask(val activity: VideoPlayerActivity, val index: Int) : Runnable {
    override fun run() {
        val a = activity
        when (index) {
            0 -> {
                val volumeSlider = a.controllerBinding.volumeLayout.volumeSlider
                a.initialVolume = a.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                volumeSlider.value = a.initialVolume.toFloat().coerceIn(volumeSlider.valueFrom, volumeSlider.valueTo)
                a.updateVolumeText(volumeSlider.value)
                // The saved brightness applies again; without one the system's is shown.
                val saved = a.settings.getFloat("brightness", -1f)
                val level = if (saved >= 0f) {
                    a.brightness = saved
                    val attributes = a.window.attributes
                    attributes.screenBrightness = saved
                    a.window.attributes = attributes
                    saved * 100
                } else {
                    Settings.System.getInt(a.contentResolver, Settings.System.SCREEN_BRIGHTNESS, 128) * 100f / 255
                }
                a.initialBrightnessLevel = level.toInt().coerceIn(0, 100)
                val root = a.controllerBinding.brightnessLayout.root
                root.findViewById<Slider>(R.id.brightnessSlider).value = a.initialBrightnessLevel.toFloat()
                root.findViewById<TextView>(R.id.brightnessText).text = "${a.initialBrightnessLevel}%"
                volumeSlider.addOnChangeListener(a)
                root.findViewById<Slider>(R.id.brightnessSlider).addOnChangeListener(a)
            }
            1 -> if (a.isAdPlaying) a.finishAd()
            2 -> {
                a.controllerBinding.volumeLayout.root.visibility = View.GONE
                a.controllerBinding.brightnessLayout.root.visibility = View.GONE
                a.binding.playerView.hideController()
            }
            else -> {
                WindowCompat.getInsetsController(a.window, a.binding.root).hide(WindowInsetsCompat.Type.systemBars())
                a.binding.playerView.resizeMode = a.resizeMode
                a.showController(true)
            }
        }
    }
}
