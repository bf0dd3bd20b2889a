/*
 * A two-value download kind that can be written into a Parcel by its constant name.
 */
package pro.lanreria.utils;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import kotlin.enums.EnumEntriesKt;

import kotlin.enums.EnumEntries;



@Keep
public enum DownloadType implements Parcelable {
    DOWNLOADING,
    DOWNLOADED;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    /**
     * The Creator that Parcel uses to rebuild DownloadType values.
     */
    public static final Creator<DownloadType> CREATOR = new DownloadTypeCreator();

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    @Override
    public final int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Only name() is written, so the reader must map it back by the same spelling; renaming a
        // constant breaks parcels written earlier.
        dest.writeString(name());
    }
}
