package pro.lanreria.utils;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import d8.f_2;

import g8.a_2;

import o4.c_2;

@Keep
public enum DownloadType implements Parcelable {
    DOWNLOADING,
    DOWNLOADED;

    private static final a_2 $ENTRIES = f_2.O(values());

    public static final Creator<DownloadType> CREATOR = new c_2(15);

    public static a_2 getEntries() {
        return $ENTRIES;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int i) {
        // Only the constant's name is written, so renaming a constant changes the parcelled form.
        dest.writeString(name());
    }
}
