/*
 * Two item kinds, serie and movie; getEntries returns both as a list in declaration order.
 */
package pro.lanreria.android.data;

import kotlin.enums.EnumEntries;

import kotlin.enums.EnumEntriesKt;

public enum ItemType {
    serie,
    movie
    ;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
