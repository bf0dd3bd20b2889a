/*
 * Checks that the download data model survives a Parcel round trip and Gson parsing by its
 * serialized JSON names, and pins how season and episode numbers are read. throughParcel writes,
 * rewinds and reads one Parcel, so each round trip is judged by equality with the original. The
 * number tests contrast SeriesLink, which throws, with TopLink.Serie, which falls back to zero.
 */
package pro.lanreria.android.data

import android.os.Parcel
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pro.lanreria.utils.DownloadType

@RunWith(RobolectricTestRunner::class)
class ItemTest {

    /**
     * Only the links vary between items built here; every other field is fixed, so an equality
     * failure points at the links.
     */
    private fun item(links: Links) = Item(7, "Title", "bg.jpg", "th.jpg", "serie", true, false,
        "https://site/trailer.mp4", links, "https://site/p/7")

    private fun <T> throughParcel(write: (Parcel) -> Unit, read: (Parcel) -> T): T {
        val parcel = Parcel.obtain()
        try {
            write(parcel)
            // Writing leaves the position at the end, so it is reset to the start; reading from
            // the end would find no data.
            parcel.setDataPosition(0)
            return read(parcel)
        } finally {
            // Recycled in finally so the Parcel goes back to the pool even when the read throws.
            parcel.recycle()
        }
    }

    @Test
    fun itemWithSeriesAndMovieLinksComesBackEqualFromParcel() {
        val episode = TopLink.Serie("https://site/s1e1.mp4", "https://site/s1e1.srt", "1 Episode", null,
            "1 Season", "720", "dub")
        val links = Links(
            listOf(SeriesLink("1 Season", "720", "dub", listOf(episode))),
            listOf(TopLink.Movie("https://site/m.mp4", "https://site/m.srt", "1080", "sub", "https://site/en.srt"))
        )
        val original = item(links)
        val copy = throughParcel({ original.writeToParcel(it, 0) }, { Item.CREATOR.createFromParcel(it) })
        assertEquals(original, copy)

        // Null lists stay null and an empty list stays empty.
        val sparse = item(Links(null, emptyList()))
        assertEquals(sparse, throughParcel({ sparse.writeToParcel(it, 0) }, { Item.CREATOR.createFromParcel(it) }))
    }

    @Test
    fun itemParsesFromJsonWithItsSerializedNames() {
        val json = """{"id":3,"title":"T","background":"b","thumbnail":"t","type":"movie","dubbed":false,
            "subtitle":true,"trailer":"tr","permalink":"p","dlbox":{
            "series_links":[{"name":"2 Season","quality":"1080","type":"sub","items":[
              {"link":"e1.mp4","subtitle":"e1.srt","title":"5 Episode","sound":"e1.en.srt"}]}],
            "movies_links":[{"dl_link":"m.mp4","dl_sub":"m.srt","quality_link":"720","link_type":"dub","dl_sound":"m.en.srt"}]}}"""
        // The JSON keys differ from the property names, e.g. dlbox fills links and dl_link a
        // movie's link, so a lost serialized name makes the equality checks below fail.
        val item = Gson().fromJson(json, Item::class.java)
        assertTrue(item.isMovie)
        assertFalse(item.isSerie)
        assertEquals("p", item.permalink)
        val serie = item.links.seriesLinks!![0].items[0] as TopLink.Serie
        assertEquals(TopLink.Serie("e1.mp4", "e1.srt", "5 Episode", "e1.en.srt"), serie)
        // The episode number is the leading number of the title: "5 Episode" gives 5.
        assertEquals(5, serie.episodeNumber)
        // Transient fields are not read from JSON.
        assertNull(serie.season)
        val movie = item.links.moviesLinks!![0] as TopLink.Movie
        assertEquals(TopLink.Movie("m.mp4", "m.srt", "720", "dub", "m.en.srt"), movie)
        assertTrue(movie.isDubbed)
    }

    @Test
    fun seasonAndEpisodeNumbers() {
        assertEquals(3, SeriesLink("3 Season", "", "", emptyList()).seasonNumber)
        // SeriesLink has no fallback: an empty or non-numeric name throws NumberFormatException,
        // which the catch expects; the AssertionError is not caught and fails the test.
        for (name in listOf("", "Special")) {
            try {
                SeriesLink(name, "", "", emptyList()).seasonNumber
                throw AssertionError("no NumberFormatException for '$name'")
            } catch (expected: NumberFormatException) {
            }
        }
        val serie = TopLink.Serie("u", "s", "12 Episode", null, "2 Season")
        assertEquals(12, serie.episodeNumber)
        assertEquals(2, serie.seasonNumber)
        // Unlike SeriesLink, a Serie whose title has no number and whose season is null reports 0
        // for both.
        val special = TopLink.Serie("u", "s", "Special", null, null)
        assertEquals(0, special.episodeNumber)
        assertEquals(0, special.seasonNumber)
        val movie = TopLink.Movie("u", "s", "720", null, null)
        assertEquals(0, movie.episodeNumber)
        assertFalse(movie.isDubbed)
    }

    @Test
    fun downloadTypeComesBackFromParcel() {
        for (type in DownloadType.values()) {
            assertEquals(type, throughParcel({ type.writeToParcel(it, 0) }, { DownloadType.CREATOR.createFromParcel(it) }))
        }
    }
}
