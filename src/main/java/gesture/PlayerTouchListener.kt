/*
 * One touch listener drives all of the player view's gestures and keeps its gesture state in
 * VideoPlayerActivity's fields rather than here. ACTION_DOWN records the start point and the
 * current volume and brightness. ACTION_MOVE decides once whether the touch has become a vertical
 * swipe and then sets a slider from the distance moved. ACTION_UP ends the swipe, or treats the
 * touch as a single or double tap. Every event is consumed.
 */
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
        /**
         * Raw pixels the finger must move vertically, and further than sideways, before a move
         * counts as a swipe.
         */
        const val SWIPE_SLOP_PX = 30f
        /**
         * Two lifts closer than this in event time form a double tap.
         */
        const val DOUBLE_TAP_MS = 300L
    }

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                activity.touchDownX = event.x
                activity.touchDownY = event.y
                activity.gestureDeltaX = 0f
                activity.gestureDeltaY = 0f
                activity.isSwiping = false
                // Start values are taken on down, so each move sets an absolute value from them
                // instead of adding up per-event changes.
                activity.startVolume = activity.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC).toFloat()
                activity.startBrightness = brightnessSlider().value
            }
            MotionEvent.ACTION_MOVE -> {
                // While locked, moves are swallowed and no swipe starts, so the lift that follows
                // reaches the unlock branch.
                if (activity.isLocked) return true
                activity.gestureDeltaX = event.x - activity.touchDownX
                // Y is reversed so that an upward swipe is positive and raises the value.
                activity.gestureDeltaY = activity.touchDownY - event.y
                // Decided once per touch: after the swipe starts, sideways drift no longer ends
                // it. Removing the hide runnable keeps the controller from hiding in the middle of
                // a swipe.
                if (!activity.isSwiping && abs(activity.gestureDeltaY) > SWIPE_SLOP_PX && abs(activity.gestureDeltaY) > abs(activity.gestureDeltaX)) {
                    activity.isSwiping = true
                    activity.controllerHandler.removeCallbacks(activity.hideControllerRunnable)
                }
                if (activity.isSwiping) {
                    // A swipe over the whole height goes from one end of the range to the other.
                    val fraction = activity.gestureDeltaY / view.height.coerceAtLeast(1)
                    // The side comes from where the touch started, not where the finger is now.
                    if (activity.touchDownX > view.width / 2f) {
                        val slider = activity.controllerBinding.volumeLayout.volumeSlider
                        activity.controllerBinding.volumeLayout.root.visibility = View.VISIBLE
                        // Rounded to a whole step and clamped to the slider's own range, which the
                        // Material Slider requires; a swipe longer than the view stops at the end
                        // of the range.
                        slider.value = (activity.startVolume + fraction * activity.maxVolume).roundToInt().toFloat()
                            .coerceIn(slider.valueFrom, slider.valueTo)
                    } else {
                        val slider = brightnessSlider()
                        activity.controllerBinding.brightnessLayout.root.visibility = View.VISIBLE
                        // On the 0 to 100 scale, a start of 40 and a half-height swipe down give
                        // 40 - 50 = -10, clamped to 0.
                        slider.value = (activity.startBrightness + fraction * 100).roundToInt().toFloat().coerceIn(0f, 100f)
                    }
                }
            }
            MotionEvent.ACTION_UP -> {
                if (activity.isSwiping) {
                    activity.isSwiping = false
                    // A swipe never counts as a tap; the controller hides 1.5 s after it ends.
                    activity.controllerHandler.postDelayed(activity.hideControllerRunnable, 1500)
                    return true
                }
                if (activity.isLocked) {
                    activity.controllerBinding.unlockButton.visibility = View.VISIBLE
                    activity.binding.playerView.showController()
                    return true
                }
                // eventTime is uptime in milliseconds, the same clock for every lift.
                val now = event.eventTime
                if (now - activity.lastTapTime < DOUBLE_TAP_MS) {
                    // Reset to 0 so a third quick tap starts a new pair instead of seeking again.
                    activity.lastTapTime = 0L
                    // Uses the player's own seek increments; with no player the tap does nothing.
                    if (activity.touchDownX > view.width / 2f) activity.player?.seekForward() else activity.player?.seekBack()
                    return true
                }
                // The first tap of a pair has already toggled the controller, so a double tap
                // toggles it once and then seeks.
                activity.lastTapTime = now
                if (activity.binding.playerView.isControllerFullyVisible) {
                    activity.binding.playerView.hideController()
                } else {
                    activity.binding.playerView.showController()
                }
            }
        }
        return true
    }

    /**
     * Looked up on each call, since the brightness binding has no slider field.
     */
    private fun brightnessSlider(): Slider =
        activity.controllerBinding.brightnessLayout.root.findViewById(R.id.brightnessSlider)
}
