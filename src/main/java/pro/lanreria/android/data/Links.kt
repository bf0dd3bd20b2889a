/*
 * Groups an entry's series and movie link lists and flattens them into a Parcel. Each list is
 * written as a presence flag (0 for null, 1 otherwise), then a count, then its entries. Creator
 * reads the same sequence back, so a null list and an empty list come back as different values.
 * Series entries go through SeriesLink's own writer while movie entries use writeParcelable, and
 * the reader mirrors that split.
 */
package pro.lanreria.android.data

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Links(
    @field:SerializedName("series_links")
    val seriesLinks: List<SeriesLink>?,
    @field:SerializedName("movies_links")
    val moviesLinks: List<TopLink>?
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (this.seriesLinks == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(this.seriesLinks.size)
            for (seriesLink in this.seriesLinks) {
                // No class name is written here, which matches the direct use of
                // SeriesLink.CREATOR on the read side.
                seriesLink.writeToParcel(dest, flags)
            }
        }
        if (this.moviesLinks == null) {
            dest.writeInt(0)
            // With no movie links the parcel ends after the 0 flag. For example, seriesLinks =
            // null and moviesLinks = null write just 0, 0.
            return
        }
        dest.writeInt(1)
        dest.writeInt(this.moviesLinks.size)
        for (topLink in this.moviesLinks) {
            dest.writeParcelable(topLink, flags)
        }
    }

    class Creator : Parcelable.Creator<Links> {
        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(parcel: Parcel): Links {
            val hasSeriesLinks = parcel.readInt()
            var moviesList: ArrayList<TopLink?>? = null
            val seriesList: ArrayList<SeriesLink>?
            if (hasSeriesLinks == 0) {
                seriesList = null
            } else {
                val seriesCount = parcel.readInt()
                seriesList = ArrayList(seriesCount)
                for (i in 0 until seriesCount) {
                    seriesList.add(SeriesLink.CREATOR.createFromParcel(parcel))
                }
            }
            if (parcel.readInt() != 0) {
                val moviesCount = parcel.readInt()
                moviesList = ArrayList(moviesCount)
                for (i in 0 until moviesCount) {
                    // This loader resolves the class name that writeParcelable stored before each
                    // TopLink.
                    val classLoader = Links::class.java.classLoader
                    moviesList.add(parcel.readParcelable(classLoader))
                }
            }
            // Entries are passed on exactly as read from the parcel
            return Links(seriesList, moviesList as List<TopLink>?)
        }

        override fun newArray(size: Int): Array<Links?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Links> = Creator()
    }
}
