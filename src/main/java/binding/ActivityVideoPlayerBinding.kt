/*
 * Looks up the player screen's views once and keeps them as typed fields. inflate builds the
 * layout and hands it to bind, which reads the views from any tree of that layout.
 */
package binding

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.media3.ui.PlayerView
import androidx.media3.ui.SubtitleView
import pro.lanreria.android.R

/**
 * View binding of layout activity_video_player (written by hand: the build generates none).
 */
class ActivityVideoPlayerBinding(
    val root: FrameLayout,
    val playerView: PlayerView,
    val subtitleView: SubtitleView,
    val loadingLayout: FrameLayout,
    val adLinkButton: TextView,
    val adSkipButton: TextView,
    val skipButton: TextView
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityVideoPlayerBinding {
            // No parent is given, so the view comes back unattached.
            return bind(inflater.inflate(R.layout.activity_video_player, null, false))
        }

        @JvmStatic
        fun bind(view: View): ActivityVideoPlayerBinding {
            // The cast throws if the root is not a FrameLayout, and a missing id fails when the
            // non-null constructor parameter is checked.
            return ActivityVideoPlayerBinding(
                view as FrameLayout,
                view.findViewById(R.id.playerView),
                view.findViewById(R.id.subtitleView),
                view.findViewById(R.id.loadingLayout),
                view.findViewById(R.id.adLinkButton),
                view.findViewById(R.id.adSkipButton),
                view.findViewById(R.id.skipButton)
            )
        }
    }
}
