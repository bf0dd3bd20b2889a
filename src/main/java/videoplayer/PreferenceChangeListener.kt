/*
 * Reacts to shared-preference changes for an open player activity. Any key starting with subtitle_
 * restyles the subtitles. The player-size key copies the stored int into the activity and then
 * into its player view.
 */
package videoplayer

import android.content.SharedPreferences
import pro.lanreria.android.data.SettingsPreferencesKt.KEY_PLAYER_SIZE
import pro.lanreria.android.ui.VideoPlayerActivity

/**
 * Index 1: a changed subtitle setting restyles the subtitles; a changed player size resizes.
 */
class PreferenceChangeListener(val index: Int, val activity: VideoPlayerActivity) :
    SharedPreferences.OnSharedPreferenceChangeListener {
    override fun onSharedPreferenceChanged(prefs: SharedPreferences, key: String?) {
        // On recent Android versions, clearing the preferences reports a null key. Nothing can
        // match it, so it is ignored.
        if (key == null) {
            return
        }
        if (key.startsWith("subtitle_")) {
            activity.setupSubtitles()
        } else if (key == KEY_PLAYER_SIZE) {
            // The current resizeMode serves as the default, so a missing value leaves the mode
            // unchanged.
            activity.resizeMode = prefs.getInt(key, activity.resizeMode)
            // The view is set apart from the activity field, so both must be assigned to stay in
            // step.
            activity.binding.playerView.resizeMode = activity.resizeMode
        }
    }
}
