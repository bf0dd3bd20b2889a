/*
 * Exercises the Room download DAO against the app's database under Robolectric. It covers upsert
 * replacing a row with the same URL, lookup by URL, listing, resetState clearing progress, and
 * delete by URL.
 */
package app.download.store

import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pro.lanreria.android.download.AppDatabase

@RunWith(RobolectricTestRunner::class)
class DownloadDaoTest {

    /**
     * The dao comes from the singleton database when the test instance is built. close() resets
     * the singleton, so each test gets a fresh database.
     */
    private val dao = AppDatabase.getDatabase(RuntimeEnvironment.getApplication()).downloadDao()

    @After
    fun close() {
        AppDatabase.INSTANCE.close()
        // With INSTANCE nulled, the next getDatabase builds a new database instead of reusing the
        // closed one.
        AppDatabase.INSTANCE = null
    }

    /**
     * All rows share the same other fields, so rows differ only by url and progress, and equality
     * compares whole rows.
     */
    private fun row(url: String, progress: Int) = DownloadEntity(1, 2, "a.mp4", url, progress, false, 40L, 100L, "5 KB/s")

    @Test
    fun upsertReplacesByUrlAndQueriesReadDeleteAndReset() = runBlocking {
        dao.upsert(row("http://h/a", 10))
        dao.upsert(row("http://h/a", 40))
        dao.upsert(row("http://h/b", 70))
        // The second upsert on the same URL replaced the first, so progress is 40 and getAll lists
        // only two rows.
        assertEquals(row("http://h/a", 40), dao.rawQuery("http://h/a"))
        assertEquals(listOf(40, 70), dao.getAll().map { it.progress })

        dao.resetState("http://h/b")
        // resetState sets progress and downloaded bytes to 0 and clears the speed, leaving every
        // other field as it was.
        assertEquals(row("http://h/b", 0).copy(downloadedBytes = 0, downloadSpeed = ""), dao.rawQuery("http://h/b"))

        dao.deleteByUrl("http://h/a")
        assertNull(dao.rawQuery("http://h/a"))
        assertEquals(listOf("http://h/b"), dao.getAll().map { it.fileUrl })
    }
}
