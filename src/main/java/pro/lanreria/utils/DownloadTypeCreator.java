/*
 * Rebuilds the constant with valueOf, so an unknown or null name throws; reader and writer must
 * agree on constant names.
 */
package pro.lanreria.utils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads back the constant's name that DownloadType.writeToParcel wrote.
 */
public final class DownloadTypeCreator implements Parcelable.Creator<DownloadType> {
    @Override
    public DownloadType createFromParcel(Parcel source) {
        return DownloadType.valueOf(source.readString());
    }

    @Override
    public DownloadType[] newArray(int size) {
        return new DownloadType[size];
    }
}
