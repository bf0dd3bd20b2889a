/*
 * Two font choices; IRAN_YEKAN's name is the default subtitle font, and getEntries lists both in
 * declaration order.
 */
package pro.lanreria.android.data;

import kotlin.enums.EnumEntries;

import kotlin.enums.EnumEntriesKt;

public enum PlayerTheme {
    VAZIR,
    IRAN_YEKAN
    ;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
