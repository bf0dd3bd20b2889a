/*
 * Holds one titled entry read from JSON by Gson and carries it between Android components as a
 * Parcelable. writeToParcel and Creator.createFromParcel must handle the same fields in the same
 * order. The nested Links is written inline through its own writeToParcel and read back through
 * Links.CREATOR, so no class name comes before it in the parcel.
 */
package pro.lanreria.android.data

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * Field-by-field Parcelable. The SerializedName keys map JSON fields, so renaming a property does not
 * change the JSON it reads.
 */
data class Item(
    @field:SerializedName("id")
    val id: Int,
    @field:SerializedName("title")
    val title: String,
    @field:SerializedName("background")
    val background: String,
    @field:SerializedName("thumbnail")
    val thumbnail: String,
    @field:SerializedName("type")
    val type: String,
    @field:SerializedName("dubbed")
    val dubbed: Boolean,
    @field:SerializedName("subtitle")
    val subtitle: Boolean,
    @field:SerializedName("trailer")
    val trailer: String,
    @field:SerializedName("dlbox")
    val links: Links,
    @field:SerializedName("permalink")
    var permalink: String
) : Parcelable {
    /**
     * The comparison is case-sensitive, so a type other than "movie" or "serie" leaves both
     * isMovie and isSerie false.
     */
    val isMovie: Boolean
        get() = type == "movie"

    val isSerie: Boolean
        get() = type == "serie"

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(this.id)
        dest.writeString(this.title)
        dest.writeString(this.background)
        dest.writeString(this.thumbnail)
        dest.writeString(this.type)
        // Booleans are written as 1 or 0, and the reader treats any non-zero int as true.
        dest.writeInt(if (this.dubbed) 1 else 0)
        dest.writeInt(if (this.subtitle) 1 else 0)
        dest.writeString(this.trailer)
        // No class-name prefix is written here, so the reader must call Links.CREATOR directly
        // rather than readParcelable.
        this.links.writeToParcel(dest, flags)
        dest.writeString(this.permalink)
    }

    class Creator : Parcelable.Creator<Item> {
        override fun createFromParcel(parcel: Parcel): Item {
            return Item(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readString()!!,
                Links.CREATOR.createFromParcel(parcel),
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<Item?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Item> = Creator()
    }
}
