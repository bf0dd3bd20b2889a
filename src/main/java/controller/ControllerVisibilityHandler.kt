/*
 * PlayerView calls it whenever its controller shows or hides. While the controller is visible, the
 * subtitles' bottom padding is 20% of the view's height; otherwise SubtitleView's own default is
 * restored.
 */
package controller

import androidx.media3.ui.PlayerView
import androidx.media3.ui.SubtitleView
import pro.lanreria.android.ui.VideoPlayerActivity

/**
 * Index 7: lifts the subtitles above the controls while they show and puts them back after.
 */
class ControllerVisibilityHandler(val index: Int, val activity: VideoPlayerActivity, val subtitleView: SubtitleView) :
    PlayerView.ControllerVisibilityListener {
    override fun onVisibilityChanged(visibility: Int) {
        subtitleView.setBottomPaddingFraction(
            if (visibility == android.view.View.VISIBLE) 0.2f else SubtitleView.DEFAULT_BOTTOM_PADDING_FRACTION
        )
    }
}
