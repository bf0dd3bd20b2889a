/*
 * Defines the SharedPreferences file name, the key strings and the default values for the app
 * settings, plus three subtitle language codes. The defaults are computed once in the static
 * block, and each getter simply returns one of them. This lets code reading the settings pair a
 * KEY_ constant with its matching DEFAULT_ value.
 */
package pro.lanreria.android.data;

import android.annotation.SuppressLint;
import android.graphics.Color;
import androidx.media3.ui.AspectRatioFrameLayout;

public final class SettingsPreferencesKt {
    /**
     * A key like the KEY_ constants, but no matching default is defined here.
     */
    public static final String BRIGHTNESS = "brightness";
    /**
     * Suppresses lint's opt-in error for the media3 AspectRatioFrameLayout constant assigned to
     * DEFAULT_PLAYER_SIZE.
     */
    @SuppressLint("UnsafeOptInUsageError")
    public static final int DEFAULT_PLAYER_SIZE;
    public static final int DEFAULT_SUBTITLE_BG;
    public static final int DEFAULT_SUBTITLE_COLOR;
    public static final String DEFAULT_SUBTITLE_FONT;
    public static final boolean DEFAULT_SUBTITLE_SHOW;
    public static final String DEFAULT_SUBTITLE_SIZE;
    public static final String KEY_PLAYER_SIZE = "player_size";
    public static final String KEY_SUBTITLE_BG = "subtitle_bg";
    public static final String KEY_SUBTITLE_COLOR = "subtitle_color";
    public static final String KEY_SUBTITLE_FONT = "subtitle_font";
    public static final String KEY_SUBTITLE_LANG = "subtitle_lang";
    public static final String KEY_SUBTITLE_SHOW = "subtitle_show";
    public static final String KEY_SUBTITLE_SIZE = "subtitle_size";
    public static final String PREF_NAME = "AppSettings";
    public static final String SUBTITLE_LANG_EN;
    public static final String SUBTITLE_LANG_FA;
    public static final String SUBTITLE_LANG_OFF;
    
    static {
        // Font and size defaults are stored as enum constant names, here "IRAN_YEKAN" and
        // "MEDIUM", not as typefaces or dimens.
        DEFAULT_SUBTITLE_FONT = PlayerTheme.IRAN_YEKAN.name();
        DEFAULT_SUBTITLE_SIZE = SubtitleSize.MEDIUM.name();
        // parseColor reads eight hex digits as alpha, red, green, blue; the background value below
        // has zero alpha, so it is fully transparent.
        DEFAULT_SUBTITLE_COLOR = Color.parseColor("#FFFFFF00");
        DEFAULT_SUBTITLE_BG = Color.parseColor("#00000000");
        DEFAULT_SUBTITLE_SHOW = true;
        DEFAULT_PLAYER_SIZE = AspectRatioFrameLayout.RESIZE_MODE_ZOOM;
        SUBTITLE_LANG_FA = "fa";
        SUBTITLE_LANG_EN = "en";
        SUBTITLE_LANG_OFF = "off";
    }
    
    public static final int getDEFAULT_PLAYER_SIZE() {
        return DEFAULT_PLAYER_SIZE;
    }
    
    public static final int getDEFAULT_SUBTITLE_BG() {
        return DEFAULT_SUBTITLE_BG;
    }
    
    public static final int getDEFAULT_SUBTITLE_COLOR() {
        return DEFAULT_SUBTITLE_COLOR;
    }
    
    public static final String getDEFAULT_SUBTITLE_FONT() {
        return DEFAULT_SUBTITLE_FONT;
    }
    
    public static final boolean getDEFAULT_SUBTITLE_SHOW() {
        return DEFAULT_SUBTITLE_SHOW;
    }
    
    public static final String getDEFAULT_SUBTITLE_SIZE() {
        return DEFAULT_SUBTITLE_SIZE;
    }
    
    public static final String getSUBTITLE_LANG_EN() {
        return SUBTITLE_LANG_EN;
    }
    
    public static final String getSUBTITLE_LANG_FA() {
        return SUBTITLE_LANG_FA;
    }
    
    public static final String getSUBTITLE_LANG_OFF() {
        return SUBTITLE_LANG_OFF;
    }
}
