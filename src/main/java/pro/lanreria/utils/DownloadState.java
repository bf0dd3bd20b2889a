package pro.lanreria.utils;

import androidx.annotation.Keep;

import d8.f_2;

import g8.a_2;

@Keep
public enum DownloadState {
    DOWNLOADING,
    PAUSED,
    COMPLETED;

    /**
     * Built once from values(), so getEntries() returns the same object on every call.
     */
    private static final a_2 $ENTRIES = f_2.O(values());

    public static a_2 getEntries() {
        return $ENTRIES;
    }
}
