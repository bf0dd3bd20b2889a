/*
 * Robolectric tests of EpisodeSelectionActivity, which reads its series from App.currentItem and
 * its starting season from the SEASON extra. Each test sets App.currentItem before building the
 * activity, because the intent carries only the season number. The tests check the season spinner,
 * activity.season and the episode rows, and follow a row click to App.sharedState. A click writes
 * a (season, episode) pair there and finishes the activity.
 */
package pro.lanreria.android.ui

import android.content.Intent
import android.os.Looper
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pro.lanreria.android.App
import pro.lanreria.android.R
import pro.lanreria.android.data.Item

@RunWith(RobolectricTestRunner::class)
class EpisodeSelectionActivityTest {

    companion object {
        // Two seasons, from first on; the first comes in two qualities.
        fun series(base: String = "http://localhost", first: Int = 1): Item {
            // Builds one season's JSON with links named s<first character of
            // name>e<n>-<quality>.mp4. For example, season("1 فصل", "720p", "sub", 3) gives links
            // s1e1-720p.mp4 to s1e3-720p.mp4 under base, each with a matching .srt. Only name[0]
            // is used, so a two-digit season number would share links with its first digit.
            fun season(name: String, quality: String, type: String, episodes: Int) =
                """{"name":"$name","quality":"$quality","type":"$type","items":[""" +
                    (1..episodes).joinToString(",") { """{"link":"$base/s${name[0]}e$it-$quality.mp4","subtitle":"$base/s${name[0]}e$it.srt","title":"$it قسمت","sound":null}""" } +
                    "]}"
            // Season first appears twice, as a 720p and a 1080p entry of three episodes each,
            // followed by season first + 1 with two episodes. The spinner still shows one entry
            // per season number, so entries that differ only in quality are merged.
            return Gson().fromJson(
                """{"id":9,"title":"Serie","background":"","thumbnail":"","type":"serie","dubbed":false,"subtitle":true,
                   "trailer":"$base/trailer.mp4","permalink":"/serie","dlbox":{"series_links":[
                   ${season("$first فصل", "720p", "sub", 3)},${season("$first فصل", "1080p", "sub", 3)},${season("${first + 1} فصل", "720p", "sub", 2)}]}}""",
                Item::class.java
            )
        }
    }

    /**
     * RecyclerView creates its child rows only during layout, so without measure and layout
     * childCount stays 0. The 1000x2000 box is tall enough for every row to be laid out.
     */
    private fun rows(activity: EpisodeSelectionActivity): List<String> {
        val list = activity.findViewById<RecyclerView>(R.id.recyclerEpisodes)
        list.measure(0, 0)
        list.layout(0, 0, 1000, 2000)
        return (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() }
    }

    @Test
    fun listsTheSeasonAndHandsTheChoiceBack() {
        App.currentItem = series()
        App.sharedState.value = null
        // SEASON is a season number, not a spinner index: 2 selects the second of the two seasons.
        val intent = Intent(RuntimeEnvironment.getApplication(), EpisodeSelectionActivity::class.java).putExtra("SEASON", 2)
        val activity = Robolectric.buildActivity(EpisodeSelectionActivity::class.java, intent).setup().get()
        // Lets the work the activity posts to the main looper run before its views are read.
        shadowOf(Looper.getMainLooper()).idle()
        val spinner = activity.findViewById<Spinner>(R.id.spinnerSeasons)
        // Spinner labels put the word before the number, while the season names in the JSON put
        // the number first.
        assertEquals(listOf("فصل 1", "فصل 2"), (0 until spinner.count).map { spinner.getItemAtPosition(it) })
        assertEquals(2, activity.season)
        assertEquals(listOf("قسمت 1", "قسمت 2"), rows(activity))

        // The season buttons step through the seasons and stop at either end.
        activity.findViewById<android.view.View>(R.id.btnPrevSeason).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, activity.season)
        assertEquals(listOf("قسمت 1", "قسمت 2", "قسمت 3"), rows(activity))
        // A second press at the first season leaves the season at 1.
        activity.findViewById<android.view.View>(R.id.btnPrevSeason).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, activity.season)
        activity.findViewById<android.view.View>(R.id.btnNextSeason).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, activity.season)

        assertFalse(activity.isFinishing)
        val list = activity.findViewById<RecyclerView>(R.id.recyclerEpisodes)
        // The list was refilled after the season change, so it is laid out again before its
        // children are read.
        rows(activity)
        list.getChildAt(1).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Row index 1 is the second episode, so the pair holds 1-based numbers: season 2, episode
        // 2.
        assertEquals(Pair(2, 2), App.sharedState.value)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun preselectsTheAskedSeasonWhenTheSeasonsStartLater() {
        // Here the seasons are numbered 2 and 3, so SEASON 2 is matched by number and lands on the
        // first spinner entry, which has three episodes.
        App.currentItem = series(first = 2)
        val intent = Intent(RuntimeEnvironment.getApplication(), EpisodeSelectionActivity::class.java).putExtra("SEASON", 2)
        val activity = Robolectric.buildActivity(EpisodeSelectionActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("فصل 2", activity.findViewById<Spinner>(R.id.spinnerSeasons).selectedItem)
        assertEquals(2, activity.season)
        assertEquals(listOf("قسمت 1", "قسمت 2", "قسمت 3"), rows(activity))
    }

    @Test
    fun closeButtonFinishes() {
        App.currentItem = series()
        val intent = Intent(RuntimeEnvironment.getApplication(), EpisodeSelectionActivity::class.java).putExtra("SEASON", 1)
        val activity = Robolectric.buildActivity(EpisodeSelectionActivity::class.java, intent).setup().get()
        // No looper idle is needed here, because isFinishing becomes true as soon as finish() is
        // called.
        activity.findViewById<android.view.View>(R.id.btnClose).performClick()
        assertTrue(activity.isFinishing)
    }
}
