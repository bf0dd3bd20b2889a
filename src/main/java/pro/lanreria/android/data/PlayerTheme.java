package pro.lanreria.android.data;

import enumentries.EnumEntries;

import enumsupport.EnumEntriesKt;

/**
 * name() of a constant is the default subtitle font value, so renaming one changes that default.
 */
public enum PlayerTheme {
    VAZIR,
    IRAN_YEKAN
    ;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
