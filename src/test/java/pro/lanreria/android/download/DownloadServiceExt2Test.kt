/*
 * Drives DownloadServiceExt2 under Robolectric against the throttled FileServer. Actions go in
 * through onStartCommand, and the checks watch activeDownloads, the stored DownloadEntity rows,
 * notifications, toasts and the bytes published to the first MediaStore download entry. Tests that
 * compare published bytes register that stream before create, then poll with waitFor, because
 * transfers run off the main thread. Network loss, simulated with setNetwork, ends the task and
 * leaves the row paused, while PAUSE keeps the task in activeDownloads. Teardown destroys the
 * service first, then shuts down the server and the database.
 */
package pro.lanreria.android.download

import android.app.Notification
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import app.download.store.DownloadEntity
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.OutputStream
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DownloadServiceExt2Test {

    private val data = body(200_000)
    private val files = FileServer(data)
    private val url = files.url("movie.mp4")
    private val controller = Robolectric.buildService(DownloadServiceExt2::class.java)
    private val service get() = controller.get()
    /**
     * The part file the service writes while a download is in flight; it is gone once the file is
     * published.
     */
    private val cacheFile get() = File(app.externalCacheDir, "movie.mp4")

    @Before
    fun online() = setNetwork(true)

    @After
    fun stop() {
        controller.destroy()
        files.server.shutdown()
        closeDatabase()
    }

    private fun send(action: String, url: String = this.url, fileName: String = "movie.mp4") {
        service.onStartCommand(Intent(action).putExtra("url", url).putExtra("fileName", fileName), 0, 1)
    }

    private fun task(url: String = this.url) = service.activeDownloads[url]

    /** START, then the network drops once part of the file is stored: the task pauses and ends. */
    private fun startAndLoseNetwork(url: String = this.url) {
        controller.create()
        send("START", url)
        // Waits for stored bytes, so the network drops mid-file rather than before the transfer
        // begins.
        waitFor { (row(url)?.downloadedBytes ?: 0) > 0 }
        setNetwork(false)
        waitFor { task(url) == null && row(url)!!.isPaused }
        setNetwork(true)
        // Drops the first request from the server's queue, so a caller's next takeRequest returns
        // the resumed one.
        files.server.takeRequest()
    }

    @Test
    fun startDownloadsToPublicDownloadsWithNotificationsAndRow() {
        val published = mediaStoreFile()
        controller.create()
        send("START")
        val id = task()!!.notificationId
        assertEquals("0% در حال دانلود...", shadowOf(service).lastForegroundNotification.extras.getString(Notification.EXTRA_TEXT))
        // The task leaves activeDownloads only after the bytes are published, so they are compared
        // with no further wait.
        waitFor { task() == null }
        assertArrayEquals(data, published.toByteArray())
        assertEquals("دانلود تکمیل شد ✅", notificationText(id))
        assertEquals(DownloadEntity(id, id, "movie.mp4", url, 100, false, 200_000, 200_000, "complete"), row(url))
        assertFalse(cacheFile.exists())
    }

    @Test
    fun pauseHoldsTheTransferAndResumeContinuesIt() {
        val published = mediaStoreFile()
        controller.create()
        send("START")
        waitFor { (row(url)?.downloadedBytes ?: 0) > 0 }
        send("PAUSE")
        waitFor { row(url)?.isPaused == true }
        assertEquals("⏸ دانلود متوقف شده", notificationText(task()!!.notificationId))
        val held = task()!!.downloadedBytes
        // A paused task stays in activeDownloads, and its byte count must not move over 300 ms,
        // showing that the transfer itself is held.
        Thread.sleep(300)
        assertEquals(held, task()!!.downloadedBytes)
        send("RESUME")
        waitFor { task() == null }
        assertArrayEquals(data, published.toByteArray())
        assertFalse(row(url)!!.isPaused)
    }

    @Test
    fun networkLossPausesAndResumeContinuesWithARange() {
        val published = mediaStoreFile()
        startAndLoseNetwork()
        assertEquals("اتصال اینترنت قطع شد. دانلود به حالت مکث درآمد.", ShadowToast.getTextOfLatestToast())
        val kept = cacheFile.length()
        send("RESUME")
        // The row can reach 100 before the MediaStore copy ends, so the published size is awaited
        // separately.
        waitFor { row(url)?.progress == 100 }
        // Resume asks only for the bytes not yet on disk: with 40,960 bytes kept, the header is
        // bytes=40960-.
        assertEquals("bytes=$kept-", files.server.takeRequest().getHeader("Range"))
        waitFor { published.size() == data.size }
        assertArrayEquals(data, published.toByteArray())
    }

    @Test
    fun fileOfUnknownLengthIsCompleteOnlyAtItsEndWithItsRealSize() {
        val published = mediaStoreFile()
        val chunked = files.url("chunked/movie.mp4")
        startAndLoseNetwork(chunked)
        // Without a length, the partial file is not reported complete and nothing is published
        // yet.
        assertTrue(row(chunked)!!.progress < 100)
        assertEquals(0, published.size())
        send("RESUME", chunked)
        waitFor { row(chunked)?.progress == 100 }
        // The total becomes the real size, 200,000, once the body with no length ends.
        assertEquals(data.size.toLong(), row(chunked)!!.totalBytes)
        waitFor { published.size() == data.size }
        assertArrayEquals(data, published.toByteArray())
    }

    @Test
    fun retryDeletesThePartFileAndStartsAgain() {
        val published = mediaStoreFile()
        startAndLoseNetwork()
        send("RETRY")
        waitFor { row(url)?.progress == 100 }
        // No Range header: the kept part was deleted and the transfer begins at byte 0.
        assertNull(files.server.takeRequest().getHeader("Range"))
        waitFor { published.size() == data.size }
        assertArrayEquals(data, published.toByteArray())
    }

    @Test
    fun cancelStopsTheTransferAndDropsItsFileRowAndNotification() {
        controller.create()
        send("START")
        waitFor { (row(url)?.downloadedBytes ?: 0) > 0 }
        val id = task()!!.notificationId
        send("CANCEL")
        waitFor { row(url) == null }
        // Gives any late worker write time to show up; none may bring back the task, file,
        // notification or row.
        Thread.sleep(300)
        assertNull(task())
        assertFalse(cacheFile.exists())
        assertNull(notificationText(id))
        assertNull(row(url))
    }

    @Test
    fun pauseWithoutATaskMarksTheStoredRowPaused() {
        controller.create()
        // Lets the startup pass over stored rows, which resumes unfinished ones as
        // resumeStoredPart shows, finish before this row exists, so only PAUSE acts on it.
        Thread.sleep(300)
        runBlocking { AppDatabase.getDatabase(app).downloadDao().upsert(DownloadEntity(7, 7, "movie.mp4", url, 30, false, 60_000, 200_000, "")) }
        send("PAUSE")
        // PAUSE with no task still posts the paused text under the row's own id, 7.
        waitFor { notificationText(7) == "⏸ دانلود متوقف شده" }
        assertTrue(row(url)!!.isPaused)
    }

    /** A stored row of [url] with its first 50,000 bytes on disk; the service starts and finishes it. */
    private fun resumeStoredPart(url: String): ByteArrayOutputStream {
        val published = mediaStoreFile()
        cacheFile.writeBytes(data.copyOf(50_000))
        // Progress 25 matches 50,000 of 200,000 bytes, the part just written.
        runBlocking { AppDatabase.getDatabase(app).downloadDao().upsert(DownloadEntity(7, 7, "movie.mp4", url, 25, false, 50_000, 200_000, "")) }
        controller.create()
        waitFor { row(url)?.progress == 100 }
        return published
    }

    @Test
    fun unfinishedDownloadIsResumedWhenTheServiceStarts() {
        val published = resumeStoredPart(url)
        assertEquals("bytes=50000-", files.server.takeRequest().getHeader("Range"))
        waitFor { published.size() == data.size }
        assertArrayEquals(data, published.toByteArray())
    }

    @Test
    fun resumeFromAServerThatIgnoresTheRangeWritesTheFileAfresh() {
        val published = resumeStoredPart(files.url("whole/movie.mp4"))
        // The server answers with the whole body. The >= check ends the wait even if bytes were
        // appended to the kept part, leaving the array check to catch that.
        waitFor { published.size() >= data.size }
        assertArrayEquals(data, published.toByteArray())
    }

    @Test
    fun failedPublicSaveKeepsTheFileInTheAppsFolder() {
        // the media store entry takes no bytes; the Downloads folder holds a folder named as the subtitle
        val entry = Uri.parse("${MediaStore.Downloads.EXTERNAL_CONTENT_URI}/1")
        shadowOf(app.contentResolver).registerOutputStream(entry, object : OutputStream() {
            override fun write(b: Int) = throw IOException("no space left")
        })
        File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "sub.srt/a").apply { parentFile!!.mkdirs(); createNewFile() }
        controller.create()
        send("START")
        send("START", files.url("sub.srt"), "sub.srt")
        waitFor { service.activeDownloads.isEmpty() }
        val own = app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
        assertArrayEquals(data, File(own, "movie.mp4").readBytes())
        assertArrayEquals(data, File(own, "sub.srt").readBytes())
        // Only the MediaStore entry whose write failed is deleted.
        assertEquals(listOf(entry), shadowOf(app.contentResolver).deletedUris)
    }

    @Test
    fun httpErrorIsReportedAndEndsTheTask() {
        controller.create()
        send("START", files.url("error"), "error.mp4")
        waitFor { service.activeDownloads.isEmpty() }
        assertEquals("Download failed: Server returned HTTP 500", ShadowToast.getTextOfLatestToast())
    }

    @Test(expected = IllegalArgumentException::class)
    fun fileNameLeadingOutOfItsFolderIsRefused() {
        controller.create()
        // The refusal is thrown from onStartCommand itself, so the test sees it directly.
        send("START", url, "../movie.mp4")
    }
}
