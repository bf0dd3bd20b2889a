package gesture

import android.media.AudioManager
import android.view.MotionEvent
import android.view.View
import com.google.android.material.slider.Slider
import kotlin.math.abs
import kotlin.math.roundToInt
import pro.lanreria.android.R
import pro.lanreria.android.ui.VideoPlayerActivity

/**
 * Index 1, on the player view: a vertical swipe on the right half sets the volume, on the left
 * half the brightness (through the sliders, which apply them); a double tap seeks back or
 * forward by half; a single tap shows or hides the controls. While locked, a tap only shows the
 * unlock button.
 */
class PlayerTouchListener(val index: Int, val activity: VideoPlayerActivity) : View.OnTouchListener {

    companion object {
        const val SWIPE_SLOP_PX = 30f
        const val DOUBLE_TAP_MS = 300L
    }

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        val a = activity
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                a.touchDownX = event.x
                a.touchDownY = event.y
                a.gestureDeltaX = 0f
                a.gestureDeltaY = 0f
                a.isSwiping = false
                a.startVolume = a.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC).toFloat()
                a.startBrightness = brightnessSlider().value
            }
            MotionEvent.ACTION_MOVE -> {
                if (a.isLocked) return true
                a.gestureDeltaX = event.x - a.touchDownX
                a.gestureDeltaY = a.touchDownY - event.y
                if (!a.isSwiping && abs(a.gestureDeltaY) > SWIPE_SLOP_PX && abs(a.gestureDeltaY) > abs(a.gestureDeltaX)) {
                    a.isSwiping = true
                    a.controllerHandler.removeCallbacks(a.hideControllerRunnable)
                }
                if (a.isSwiping) {
                    // A swipe over the whole height goes from one end of the range to the other.
                    val fraction = a.gestureDeltaY / view.height.coerceAtLeast(1)
                    if (a.touchDownX > view.width / 2f) {
                        val slider = a.controllerBinding.volumeLayout.volumeSlider
                        a.controllerBinding.volumeLayout.root.visibility = View.VISIBLE
                        slider.value = (a.startVolume + fraction * a.maxVolume).roundToInt().toFloat()
                            .coerceIn(slider.valueFrom, slider.valueTo)
                    } else {
                        val slider = brightnessSlider()
                        a.controllerBinding.brightnessLayout.root.visibility = View.VISIBLE
                        slider.value = (a.startBrightness + fraction * 100).roundToInt().toFloat().coerceIn(0f, 100f)
                    }
                }
            }
            MotionEvent.ACTION_UP -> {
                if (a.isSwiping) {
                    a.isSwiping = false
                    a.controllerHandler.postDelayed(a.hideControllerRunnable, 1500)
                    return true
                }
                if (a.isLocked) {
                    a.controllerBinding.unlockButton.visibility = View.VISIBLE
                    a.binding.playerView.showController()
                    return true
                }
                val now = event.eventTime
                if (now - a.lastTapTime < DOUBLE_TAP_MS) {
                    a.lastTapTime = 0L
                    if (a.touchDownX > view.width / 2f) a.player?.seekForward() else a.player?.seekBack()
                    return true
                }
                a.lastTapTime = now
                if (a.binding.playerView.isControllerFullyVisible) {
                    a.binding.playerView.hideController()
                } else {
                    a.binding.playerView.showController()
                }
            }
        }
        return true
    }

    private fun brightnessSlider(): Slider =
        activity.controllerBinding.brightnessLayout.root.findViewById(R.id.brightnessSlider)
}
