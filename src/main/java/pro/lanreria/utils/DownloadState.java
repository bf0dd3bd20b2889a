/*
 * The three states a download can be in, plus an EnumEntries view built once from values() and
 * returned by getEntries.
 */
package pro.lanreria.utils;

import androidx.annotation.Keep;

import kotlin.enums.EnumEntriesKt;

import kotlin.enums.EnumEntries;

@Keep
public enum DownloadState {
    DOWNLOADING,
    PAUSED,
    COMPLETED;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
