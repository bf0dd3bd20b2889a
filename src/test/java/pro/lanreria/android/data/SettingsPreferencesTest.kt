/*
 * Exercises the subtitle and player settings store over the app's shared preferences file:
 * defaults on an empty file, round trips of each setter read back through a second instance, and
 * the exceptions raised by values of the wrong kind. Robolectric gives each test a fresh
 * application, so the defaults test sees an empty file.
 */
package pro.lanreria.android.data

import android.content.Context
import android.graphics.Color
import org.robolectric.RuntimeEnvironment
import javax.inject.Provider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsPreferencesTest {

    private val prefs = RuntimeEnvironment.getApplication()
        .getSharedPreferences(SettingsPreferencesKt.PREF_NAME, Context.MODE_PRIVATE)
    private val settings = SettingsPreferences_Factory.create(Provider<Any> { prefs }).get()

    @Test
    fun defaults() {
        assertTrue(settings.getShowSubtitle())
        assertEquals(Color.YELLOW, settings.getSubtitleColor())
        assertEquals(Color.TRANSPARENT, settings.getSubtitleBG())
        assertEquals(PlayerTheme.IRAN_YEKAN.name, settings.getSubtitleFont())
        assertEquals(SubtitleSize.MEDIUM, settings.getSubtitleSize())
        assertEquals(4, SettingsPreferencesKt.DEFAULT_PLAYER_SIZE)
        assertEquals("", settings.getString("missing"))
        assertEquals(0, settings.getInt("missing"))
        assertEquals(0f, settings.getFloat("missing"))
        // A missing boolean reads as true, unlike the zero and empty defaults of the other
        // getters.
        assertTrue(settings.getBoolean("missing"))
    }

    @Test
    fun keepsAndReadsBackEachSetting() {
        settings.setShowSubtitle(false)
        settings.saveSubtitleColor(Color.RED)
        settings.saveSubtitleBG(Color.BLACK)
        settings.saveSubtitleFont(PlayerTheme.VAZIR.name)
        settings.saveSubtitleSize(SubtitleSize.X_LARGE)
        settings.setString(SettingsPreferencesKt.KEY_SUBTITLE_LANG, "en")
        settings.setInt(SettingsPreferencesKt.KEY_PLAYER_SIZE, 2)
        settings.setFloat(SettingsPreferencesKt.BRIGHTNESS, 0.5f)
        // A second instance on the same file sees what the first one stored.
        val other = SettingsPreferences(prefs)
        assertFalse(other.getShowSubtitle())
        assertEquals(Color.RED, other.getSubtitleColor())
        assertEquals(Color.BLACK, other.getSubtitleBG())
        // The font is stored as the theme's enum name and read back as that string.
        assertEquals("VAZIR", other.getSubtitleFont())
        assertEquals(SubtitleSize.X_LARGE, other.getSubtitleSize())
        assertEquals(28f, other.getSubtitleSize().dimen)
        assertEquals("en", other.getString(SettingsPreferencesKt.KEY_SUBTITLE_LANG))
        assertEquals(2, other.getInt(SettingsPreferencesKt.KEY_PLAYER_SIZE))
        assertEquals(0.5f, other.getFloat(SettingsPreferencesKt.BRIGHTNESS))
    }

    @Test
    fun errorPaths() {
        settings.setString(SettingsPreferencesKt.KEY_SUBTITLE_COLOR, "red")
        // Writing a String under the color key makes the color read throw ClassCastException, as
        // SharedPreferences does for a value of another type.
        assertThrows<ClassCastException> { settings.getSubtitleColor() }
        settings.setString(SettingsPreferencesKt.KEY_SUBTITLE_SIZE, "HUGE")
        // The size is kept as a name, and a name with no matching SubtitleSize, such as HUGE,
        // throws IllegalArgumentException on read.
        assertThrows<IllegalArgumentException> { settings.getSubtitleSize() }
        // A null default is refused with NullPointerException even for a missing key.
        assertThrows<NullPointerException> { settings.getBoolean("missing", null) }
        // The factory casts whatever its provider gives.
        assertThrows<ClassCastException> { SettingsPreferences_Factory.create(Provider<Any> { "prefs" }).get() }
    }

    /**
     * Passes only when the block throws a T; another Throwable, or no throw at all, fails with an
     * AssertionError naming the expected class.
     */
    private inline fun <reified T : Throwable> assertThrows(block: () -> Unit) {
        try {
            block()
        } catch (e: Throwable) {
            if (e is T) return
            throw AssertionError("expected ${T::class.java.simpleName}, got $e")
        }
        throw AssertionError("expected ${T::class.java.simpleName}")
    }
}
