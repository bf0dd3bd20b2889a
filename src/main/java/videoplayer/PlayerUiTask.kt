/*
 * The task reads and writes the player activity's fields and views and keeps no state of its own
 * beyond the activity and the index it was built with. Each run chooses its job by that index, so
 * one class serves several posted jobs. Job 0 must run before the volume and brightness sliders
 * report changes, because it also attaches the activity as their listener.
 */
package videoplayer

import android.media.AudioManager
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import com.google.android.material.slider.Slider
import pro.lanreria.android.R
import pro.lanreria.android.data.SettingsPreferencesKt.BRIGHTNESS
import pro.lanreria.android.ui.VideoPlayerActivity

/**
 * UI jobs of the player: 0 the sliders once laid out, 1 the ad that never started, 2 hiding the
 * controls after a gesture, 3 the layout after picture-in-picture.
 */
class PlayerUiTask(val activity: VideoPlayerActivity, val index: Int) : Runnable {
    override fun run() {
        when (index) {
            0 -> {
                val volumeSlider = activity.controllerBinding.volumeLayout.volumeSlider
                activity.initialVolume = activity.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                // The stream volume is clamped into the slider's valueFrom..valueTo before it is
                // shown, while initialVolume keeps the raw reading; for example, a volume of 18 on
                // a 0–15 slider shows 15.
                volumeSlider.value = activity.initialVolume.toFloat().coerceIn(volumeSlider.valueFrom, volumeSlider.valueTo)
                activity.updateVolumeText(volumeSlider.value)
                // The saved brightness applies again; without one the system's is shown.
                val saved = activity.settings.getFloat(BRIGHTNESS, -1f)
                // A saved value of 0 or more is a window brightness fraction (0.0 to 1.0). It is
                // applied to the window and scaled to a percent, so 0.4 gives 40.
                val level = if (saved >= 0f) {
                    activity.brightness = saved
                    // The attributes are fetched, changed and assigned back, because changing the
                    // returned copy alone does not reach the window.
                    val attributes = activity.window.attributes
                    attributes.screenBrightness = saved
                    activity.window.attributes = attributes
                    saved * 100
                } else {
                    // The system setting is on a 0–255 scale, with 128 used when it is absent. For
                    // example, 128 * 100 / 255 ≈ 50.2, which becomes 50 below.
                    Settings.System.getInt(activity.contentResolver, Settings.System.SCREEN_BRIGHTNESS, 128) * 100f / 255
                }
                // Clamping keeps the slider and its label within 0–100 even for a saved fraction
                // above 1. For example, 1.2 gives 120, which becomes 100.
                activity.initialBrightnessLevel = level.toInt().coerceIn(0, 100)
                val root = activity.controllerBinding.brightnessLayout.root
                root.findViewById<Slider>(R.id.brightnessSlider).value = activity.initialBrightnessLevel.toFloat()
                root.findViewById<TextView>(R.id.brightnessText).text = "${activity.initialBrightnessLevel}%"
                // Listeners are added only after the initial values are set, so those programmatic
                // settings never reach the activity's change handler.
                volumeSlider.addOnChangeListener(activity)
                root.findViewById<Slider>(R.id.brightnessSlider).addOnChangeListener(activity)
            }
            // When no ad is playing this does nothing, so a run after the ad has already ended
            // changes no state.
            1 -> if (activity.isAdPlaying) activity.finishAd()
            2 -> {
                activity.controllerBinding.volumeLayout.root.visibility = View.GONE
                activity.controllerBinding.brightnessLayout.root.visibility = View.GONE
                activity.binding.playerView.hideController()
            }
            else -> {
                // Any index other than 0, 1 and 2 lands here: the status and navigation bars are
                // hidden, and the activity's stored resize mode and the controller are restored.
                WindowCompat.getInsetsController(activity.window, activity.binding.root).hide(WindowInsetsCompat.Type.systemBars())
                activity.binding.playerView.resizeMode = activity.resizeMode
                activity.showController(true)
            }
        }
    }
}
