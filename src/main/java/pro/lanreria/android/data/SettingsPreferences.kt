/*
 * Wraps a SharedPreferences instance with typed getters and setters. Generic ones take a
 * caller-supplied key, and fixed ones cover subtitle options whose keys and defaults come from
 * SettingsPreferencesKt. Every setter goes through the core-ktx edit block, which applies the
 * change asynchronously while updating the in-memory values at once. Listeners added with register
 * are called when any key in these preferences changes.
 */
package pro.lanreria.android.data

import android.content.SharedPreferences
import androidx.core.content.edit
import pro.lanreria.android.data.SettingsPreferencesKt.DEFAULT_SUBTITLE_BG
import pro.lanreria.android.data.SettingsPreferencesKt.DEFAULT_SUBTITLE_COLOR
import pro.lanreria.android.data.SettingsPreferencesKt.DEFAULT_SUBTITLE_FONT
import pro.lanreria.android.data.SettingsPreferencesKt.DEFAULT_SUBTITLE_SHOW
import pro.lanreria.android.data.SettingsPreferencesKt.DEFAULT_SUBTITLE_SIZE
import pro.lanreria.android.data.SettingsPreferencesKt.KEY_SUBTITLE_BG
import pro.lanreria.android.data.SettingsPreferencesKt.KEY_SUBTITLE_COLOR
import pro.lanreria.android.data.SettingsPreferencesKt.KEY_SUBTITLE_FONT
import pro.lanreria.android.data.SettingsPreferencesKt.KEY_SUBTITLE_SHOW
import pro.lanreria.android.data.SettingsPreferencesKt.KEY_SUBTITLE_SIZE

class SettingsPreferences(val prefs: SharedPreferences) {

    /**
     * SharedPreferences does not keep a strong reference to the listener, so the caller must hold
     * on to it until unregister.
     */
    fun register(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        prefs.registerOnSharedPreferenceChangeListener(listener)
    }

    fun unregister(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        prefs.unregisterOnSharedPreferenceChangeListener(listener)
    }

    /**
     * A null default is replaced by an empty string before the lookup.
     */
    fun getString(key: String, defaultValue: String? = null): String? {
        return prefs.getString(key, defaultValue ?: "")
    }

    fun setString(key: String, value: String) {
        prefs.edit {
            putString(key, value)
        }
    }

    /**
     * A missing key with no default returns 0, and getFloat below falls back to 0F the same way.
     */
    fun getInt(key: String, defaultValue: Int? = null): Int {
        return prefs.getInt(key, defaultValue ?: 0)
    }

    fun setInt(key: String, value: Int) {
        prefs.edit {
            putInt(key, value)
        }
    }

    fun getFloat(key: String, defaultValue: Float? = null): Float {
        return prefs.getFloat(key, defaultValue ?: 0F)
    }

    fun setFloat(key: String, value: Float) {
        prefs.edit {
            putFloat(key, value)
        }
    }

    /**
     * Unlike the other generic getters, a missing key defaults to true here.
     */
    fun getBoolean(key: String, defaultValue: Boolean? = true): Boolean {
        return prefs.getBoolean(key, defaultValue!!)
    }

    fun getShowSubtitle(): Boolean {
        return prefs.getBoolean(KEY_SUBTITLE_SHOW,
            DEFAULT_SUBTITLE_SHOW
        )
    }

    fun setShowSubtitle(show: Boolean) {
        prefs.edit {
            putBoolean(KEY_SUBTITLE_SHOW, show)
        }
    }

    fun getSubtitleBG(): Int {
        return prefs.getInt(KEY_SUBTITLE_BG,
            DEFAULT_SUBTITLE_BG
        )
    }

    fun saveSubtitleBG(bg: Int) {
        prefs.edit {
            putInt(KEY_SUBTITLE_BG, bg)
        }
    }

    fun getSubtitleFont(): String {
        return prefs.getString(KEY_SUBTITLE_FONT,
            DEFAULT_SUBTITLE_FONT
        )!!
    }

    fun saveSubtitleFont(font: String) {
        prefs.edit {
            putString(KEY_SUBTITLE_FONT, font)
        }
    }

    /**
     * The size is stored as the enum constant's name, the same way saveSubtitleSize writes it.
     * valueOf throws IllegalArgumentException for a stored string that is not a current
     * SubtitleSize name, so renaming a constant breaks reading older saved values.
     */
    fun getSubtitleSize(): SubtitleSize {
        return SubtitleSize.valueOf(
            prefs.getString(KEY_SUBTITLE_SIZE,
                DEFAULT_SUBTITLE_SIZE
            )!!
        )
    }

    fun saveSubtitleSize(subtitleSize: SubtitleSize) {
        prefs.edit {
            putString(KEY_SUBTITLE_SIZE, subtitleSize.name)
        }
    }

    fun getSubtitleColor(): Int {
        return prefs.getInt(KEY_SUBTITLE_COLOR,
            DEFAULT_SUBTITLE_COLOR
        )
    }

    fun saveSubtitleColor(color: Int) {
        prefs.edit {
            putInt(KEY_SUBTITLE_COLOR, color)
        }
    }
}
