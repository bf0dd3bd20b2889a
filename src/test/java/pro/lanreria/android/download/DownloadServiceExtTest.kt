/*
 * Drives DownloadServiceExt through the same FileServer and helpers as DownloadServiceExt2Test. It
 * covers publishing a finished download with its row and notifications, pause and resume by Range,
 * resuming a stored row on start, HTTP errors and a file name that leaves its folder. This service
 * keeps its part as a .temp file in the cache, reports progress on a timer shortened here by
 * reflection, and stops itself when idle. Tests create it through create(), which waits out the
 * initial table read before any command is sent.
 */
package pro.lanreria.android.download

import android.app.Notification
import android.content.Intent
import app.download.store.DownloadEntity
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DownloadServiceExtTest {

    private val data = body(200_000)
    private val files = FileServer(data)
    private val url = files.url("movie.mp4")
    private val controller = Robolectric.buildService(DownloadServiceExt::class.java)
    private val service get() = controller.get()
    private val partFile get() = File(app.externalCacheDir, "movie.mp4.temp")

    // Progress is posted, and the idle service stopped, every updateIntervalMs: 5 s made short here.
    @Before
    fun shortInterval() {
        // getField finds only public fields. The value is set on the instance the controller will
        // create, before any test calls onCreate.
        DownloadServiceExt::class.java.getField("updateIntervalMs").apply { isAccessible = true }.setLong(service, 200)
    }

    @After
    fun stop() {
        controller.destroy()
        files.server.shutdown()
        closeDatabase()
    }

    // ServiceInitJob reads the table once at start: a START stored before that read would run twice.
    private fun create() {
        controller.create()
        Thread.sleep(500)
    }

    private fun send(action: String, url: String = this.url, fileName: String = "movie.mp4") {
        service.onStartCommand(Intent(action).putExtra("url", url).putExtra("fileName", fileName), 0, 1)
    }

    @Test
    fun startPublishesTheFileWithNotificationsAndRowThenTheIdleServiceStops() {
        val published = mediaStoreFile()
        create()
        send("START")
        // The row is stored before the notification is posted.
        waitFor { row(url)?.progress == 100 && notificationText(row(url)!!.notificationId) == "دانلود تکمیل شد ✅" }
        val id = row(url)!!.notificationId
        assertEquals("0% در حال دانلود...", shadowOf(service).lastForegroundNotification.extras.getString(Notification.EXTRA_TEXT))
        assertEquals(DownloadEntity(id, id, "movie.mp4", url, 100, false, 200_000, 200_000, "complete"), row(url))
        assertArrayEquals(data, published.toByteArray())
        // With the 200 ms interval, the idle service soon stops itself, and the completion
        // notification stays posted after that.
        waitFor { shadowOf(service).isStoppedBySelf }
        assertEquals("دانلود تکمیل شد ✅", notificationText(id))
    }

    @Test
    fun pauseThenResumeContinuesWithARange() {
        val published = mediaStoreFile()
        create()
        send("START")
        // Waits for bytes in the part file, so PAUSE lands mid-transfer.
        waitFor { row(url) != null && partFile.length() > 0 }
        send("PAUSE")
        waitFor { row(url)!!.isPaused }
        val kept = partFile.length()
        // Drops the first request so the next takeRequest is the resumed one.
        files.server.takeRequest()
        send("RESUME")
        waitFor { row(url)!!.progress == 100 }
        // The part file's length fixes the resume offset: 16,384 kept bytes give bytes=16384-.
        assertEquals("bytes=$kept-", files.server.takeRequest().getHeader("Range"))
        assertArrayEquals(data, published.toByteArray())
    }

    @Test
    fun unfinishedDownloadIsResumedWhenTheServiceStarts() {
        val published = mediaStoreFile()
        partFile.writeBytes(data.copyOf(50_000))
        runBlocking { AppDatabase.getDatabase(app).downloadDao().upsert(DownloadEntity(7, 7, "movie.mp4", url, 25, false, 50_000, 200_000, "")) }
        create()
        waitFor { row(url)!!.progress == 100 }
        // Resumes from the 50,000 bytes already in the part file.
        assertEquals("bytes=50000-", files.server.takeRequest().getHeader("Range"))
        assertArrayEquals(data, published.toByteArray())
    }

    @Test
    fun httpErrorIsReported() {
        create()
        send("START", files.url("error"), "error.mp4")
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        // This service's message lacks the "Server returned" wording of DownloadServiceExt2, and
        // no row is stored for the failed URL.
        assertEquals("Download failed: HTTP 500", ShadowToast.getTextOfLatestToast())
        assertNull(row(files.url("error")))
    }

    @Test(expected = IllegalArgumentException::class)
    fun fileNameLeadingOutOfItsFolderIsRefused() {
        create()
        // startDownload takes the service as its context and refuses the name itself.
        DownloadServiceExt.startDownload(service, url, "../movie.mp4")
    }
}
