/*
 * Robolectric tests of AppDownloadService and DownloadReceiver that run real downloads against a
 * local MockWebServer and check the results in the files written and the notifications posted.
 * Each download test starts the service first, queues or dispatches server responses, starts a
 * download with enqueueLikeWebView, then polls with waitUntil for the Fetch status it expects
 * before asserting. Notifications are read back by download id through Robolectric's shadow
 * NotificationManager. The receiver test swaps App.fetchInstance for a recording FetchImpl, so it
 * needs neither the server's responses nor the service.
 */
package pro.lanreria.utils

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.preference.PreferenceManager
import app.download.TreeProvider
import app.download.download
import app.download.downloads
import app.download.enqueueLikeWebView
import app.download.waitUntil
import com.tonyodev.fetch2.Fetch
import com.tonyodev.fetch2.FetchConfiguration
import com.tonyodev.fetch2.Status
import com.tonyodev.fetch2.fetch.FetchImpl
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pro.lanreria.android.App

@RunWith(RobolectricTestRunner::class)
class AppDownloadServiceTest {

    /**
     * JUnit makes a new instance for each test, so each server is started once in setUp and shut
     * down once in tearDown.
     */
    private val server = MockWebServer()
    private lateinit var app: Application

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        server.start()
    }

    @After
    fun tearDown() = server.shutdown()

    /**
     * Builds the service through Robolectric and runs its onCreate; the tests never use the
     * returned object.
     */
    private fun startService() = Robolectric.buildService(AppDownloadService::class.java).create().get()

    /**
     * Gives null while nothing is posted under that id, which is why the waitUntil conditions use
     * ?. and keep polling.
     */
    private fun notification(id: Int): Notification? =
        shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(id)

    private fun text(id: Int) = notification(id)!!.extras.getCharSequence(Notification.EXTRA_TEXT).toString()

    /**
     * Each byte is its index mod 251, for example index 251 gives 0 and index 300 gives 49, so
     * assertArrayEquals checks the bytes position by position.
     */
    private fun body(size: Int) = ByteArray(size) { (it % 251).toByte() }

    @Test
    fun webViewDownloadCompletesWithServerBytesAndDoneNotification() {
        startService()
        val bytes = body(50_000)
        server.enqueue(MockResponse().setBody(Buffer().write(bytes)))
        val url = server.url("/films/movie.mp4").toString()
        val file = enqueueLikeWebView(url)
        waitUntil { download(url).status == Status.COMPLETED }
        assertArrayEquals(bytes, file.readBytes())
        // Only one request reached the server, so takeRequest returns that one.
        assertEquals("Mozilla/5.0", server.takeRequest().getHeader("User-Agent"))
        val id = download(url).id
        assertEquals("movie.mp4", notification(id)!!.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("دانلود کامل شد ✅", text(id))
    }

    @Test
    fun pauseThenResumeFromNotificationContinuesWithRangeRequest() {
        startService()
        val bytes = body(300_000)
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val range = request.getHeader("Range")
                    ?: return MockResponse().setBody(Buffer().write(bytes)).throttleBody(4096, 100, TimeUnit.MILLISECONDS)
                // A header such as bytes=12288- gives from = 12288, and the 206 reply carries the
                // bytes from there to the end.
                val from = range.removePrefix("bytes=").removeSuffix("-").toInt()
                return MockResponse().setResponseCode(206).setBody(Buffer().write(bytes, from, bytes.size - from))
            }
        }
        val url = server.url("/slow.mp4").toString()
        val file = enqueueLikeWebView(url)
        waitUntil { download(url).downloaded > 0 }
        val id = download(url).id
        // Waits until the first action carries the pause title, so the intent sent next is that
        // action's.
        waitUntil { notification(id)?.actions?.firstOrNull()?.title == "توقف" }
        notification(id)!!.actions[0].actionIntent.send()
        waitUntil { download(url).status == Status.PAUSED && notification(id)!!.actions[0].title == "ادامه" }
        // The length of the paused file is the offset the resumed request must ask for, as the
        // Range assertion below checks.
        val pausedAt = file.length()
        notification(id)!!.actions[0].actionIntent.send()
        waitUntil { download(url).status == Status.COMPLETED }
        // Drops the first, full request, so the next takeRequest returns the resumed one.
        server.takeRequest()
        assertEquals("bytes=$pausedAt-", server.takeRequest().getHeader("Range"))
        assertArrayEquals(bytes, file.readBytes())
    }

    @Test
    fun receiverActionsReachFetchByIdAndMissingIdPassesOn() {
        val calls = mutableListOf<String>()
        // The recorder logs which call and id each broadcast reaches, without any real download.
        App.fetchInstance = object : FetchImpl(FetchConfiguration.Builder(app).build()) {
            override fun resume(id: Int): Fetch = apply { calls += "resume $id" }
            override fun pause(id: Int): Fetch = apply { calls += "pause $id" }
            override fun delete(id: Int): Fetch = apply { calls += "delete $id" }
        }
        val receiver = DownloadReceiver()
        for (action in listOf("RESUME", "PAUSE", "CANCEL")) {
            receiver.onReceive(app, Intent("pro.lanreria.android.ACTION_$action").putExtra("DOWNLOAD_ID_KEY", 7))
        }
        // This intent has no id extra, and the expected list shows that pause is still called,
        // with -1.
        receiver.onReceive(app, Intent("pro.lanreria.android.ACTION_PAUSE"))
        assertEquals(listOf("resume 7", "pause 7", "delete 7", "pause -1"), calls)
    }

    @Test
    fun httpErrorEndsInErrorNotification() {
        startService()
        // A 404 must end as FAILED and post the error text.
        server.enqueue(MockResponse().setResponseCode(404))
        val url = server.url("/missing.mp4").toString()
        enqueueLikeWebView(url)
        waitUntil { download(url).status == Status.FAILED }
        assertEquals("دانلود با خطا مواجه شد", text(download(url).id))
    }

    @Test
    fun finishedFileMovesToPickedFolderOnlyWhenOneIsStored() {
        startService()
        val bytes = body(1000)
        repeat(2) { server.enqueue(MockResponse().setBody(Buffer().write(bytes))) }
        val picked = server.url("/a.srt").toString()
        val plain = server.url("/b.srt").toString()
        val folder = File(app.filesDir, "picked")
        val tree = TreeProvider.install(folder)
        // The tree is stored under the download URL as key, and only a.srt gets an entry; commit
        // writes synchronously, so the entry exists before that download starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(picked, tree.toString()).commit()
        val moved = enqueueLikeWebView(picked)
        val kept = enqueueLikeWebView(plain)
        waitUntil { downloads().count { it.status == Status.COMPLETED } == 2 }
        // The file with a stored folder is gone from its download path and appears in the folder,
        // while the other file stays where it was and never appears there.
        assertFalse(moved.exists())
        assertArrayEquals(bytes, File(folder, "a.srt").readBytes())
        assertArrayEquals(bytes, kept.readBytes())
        assertFalse(File(folder, "b.srt").exists())
    }
}
