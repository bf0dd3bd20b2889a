/*
 * Finds every control of the player's controller layout once, so the activity and its listeners
 * read typed fields instead of searching the view tree. The two included layouts get small
 * bindings of their own. The volume binding exposes its slider and text, but the brightness
 * binding exposes only its root, so PlayerTouchListener finds that slider by id each time it needs
 * it. bind is a static entry point for Java callers.
 */
package databinding

import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.slider.Slider
import pro.lanreria.android.R

/**
 * View binding of layout player_controller, bound on the PlayerControlView that inflated it.
 */
class PlayerControllerBinding(val root: View) {
    /**
     * All lookups run when the object is constructed, so root must already hold the inflated
     * layout. An id missing from it yields null, which the declared non-null type rejects right
     * here with an exception.
     */
    val controlsGroup: LinearLayout = root.findViewById(R.id.controlsGroup)
    val unlockButton: ImageButton = root.findViewById(R.id.unlockButton)
    /**
     * The nested binding searches only inside the view with id volumeLayout.
     */
    val volumeLayout = LayoutVolumeBinding(root.findViewById(R.id.volumeLayout))
    /**
     * The brightness include is wrapped the same way, but only its root is kept.
     */
    val brightnessLayout = LayoutBrightnessBinding(root.findViewById(R.id.brightnessLayout))
    val recordButton: ImageButton = root.findViewById(R.id.recordButton)
    val previousEpisodeButton: ImageButton = root.findViewById(R.id.previousEpisodeButton)
    val nextEpisodeButton: ImageButton = root.findViewById(R.id.nextEpisodeButton)
    val episodeListButton: ImageButton = root.findViewById(R.id.episodeListButton)
    val titleText: TextView = root.findViewById(R.id.titleText)
    val episodeText: TextView = root.findViewById(R.id.episodeText)
    val subtitleButton: ImageButton = root.findViewById(R.id.subtitleButton)
    val resizeButton: ImageButton = root.findViewById(R.id.resizeButton)
    val speedText: TextView = root.findViewById(R.id.speedText)
    val lockButton: ImageButton = root.findViewById(R.id.lockButton)
    val castLayout: LinearLayout = root.findViewById(R.id.castLayout)
    val settingsButton: ImageButton = root.findViewById(R.id.settingsButton)
    val audioTrackButton: ImageButton = root.findViewById(R.id.audioTrackButton)
    val playlistButton: ImageButton = root.findViewById(R.id.playlistButton)
    val playPauseButton: ImageButton = root.findViewById(R.id.playPauseButton)
    val playbackSpeedButton: ImageButton = root.findViewById(R.id.playbackSpeedButton)
    val backButton: ImageButton = root.findViewById(R.id.backButton)
    val rewindButton: ImageButton = root.findViewById(R.id.rewindButton)
    val pipButton: ImageButton = root.findViewById(R.id.pipButton)
    val forwardButton: ImageButton = root.findViewById(R.id.forwardButton)
    val qualityLayout: LinearLayout = root.findViewById(R.id.qualityLayout)
    val qualityText: TextView = root.findViewById(R.id.qualityText)

    companion object {
        // @JvmStatic lets Java write PlayerControllerBinding.bind(view) without going through
        // Companion.
        @JvmStatic
        fun bind(view: View): PlayerControllerBinding = PlayerControllerBinding(view)
    }
}

/**
 * Binding of the included layout_volume.
 */
class LayoutVolumeBinding(val root: View) {
    /**
     * Searched within the included layout only, so these ids just need to be unique inside it.
     */
    val volumeText: TextView = root.findViewById(R.id.volumeText)
    val volumeSlider: Slider = root.findViewById(R.id.volumeSlider)
}

/**
 * Binding of the included layout_brightness; its slider and text are looked up by id.
 */
class LayoutBrightnessBinding(val root: View)
