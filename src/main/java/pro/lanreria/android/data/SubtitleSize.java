/*
 * Five subtitle sizes, each carrying a float dimen that getDimen returns: from 16 for X_SMALL up
 * to 28 for X_LARGE, with MEDIUM at 20 as the settings default.
 */
package pro.lanreria.android.data;

import kotlin.enums.EnumEntries;

import kotlin.enums.EnumEntriesKt;

public enum SubtitleSize {
    X_SMALL(16.0f),
    SMALL(18.0f),
    MEDIUM(20.0f),
    LARGE(24.0f),
    X_LARGE(28.0f);

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final float dimen;
    
    private SubtitleSize(float dimen) {
        this.dimen = dimen;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
    
    public final float getDimen() {
        return this.dimen;
    }
}
