/*
 * Describes one named group of TopLink items and writes it to a Parcel as name, quality, type,
 * item count, then each item via writeParcelable. Creator reads the strings and the count in that
 * order and rebuilds the list, so both sides must change together.
 */
package pro.lanreria.android.data

import android.os.Parcel
import android.os.Parcelable

data class SeriesLink(
    val name: String,
    val quality: String,
    val type: String,
    val items: List<TopLink>
) : Parcelable {

    /**
     * Parses the first space-separated word of name, so "2 HD" gives 2. A non-numeric first word
     * throws NumberFormatException.
     */
    val seasonNumber: Int
        get() = name.split(" ").first().toInt()

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.name)
        dest.writeString(this.quality)
        dest.writeString(this.type)
        dest.writeInt(this.items.size)
        for (topLink in this.items) {
            dest.writeParcelable(topLink, flags)
        }
    }

    class Creator : Parcelable.Creator<SeriesLink> {
        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(parcel: Parcel): SeriesLink {
            val name = parcel.readString()!!
            val quality = parcel.readString()!!
            val type = parcel.readString()!!
            val itemCount = parcel.readInt()
            val items = ArrayList<TopLink?>(itemCount)
            for (i in 0 until itemCount) {
                // Uses this class's loader to resolve the class name stored by writeParcelable.
                items.add(parcel.readParcelable<TopLink>(SeriesLink::class.java.classLoader))
            }
            // Entries are passed on exactly as read from the parcel
            return SeriesLink(name, quality, type, items as List<TopLink>)
        }

        override fun newArray(size: Int): Array<SeriesLink?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SeriesLink> = Creator()
    }
}
