/*
 * Passing true enables the callback at once, so it takes back presses from the system for as long
 * as it is registered. The return in the locked branch keeps finish from running.
 */
package common

import android.view.View
import androidx.activity.OnBackPressedCallback
import pro.lanreria.android.ui.VideoPlayerActivity

/**
 * Index 1: back does nothing but show the unlock button while the screen is locked, otherwise it
 * closes the player (onStop and onDestroy release it).
 */
class PlayerBackCallback(val activity: VideoPlayerActivity, val index: Int) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        if (activity.isLocked) {
            activity.controllerBinding.unlockButton.visibility = View.VISIBLE
            return
        }
        activity.finish()
    }
}
