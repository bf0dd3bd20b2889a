/*
 * Shared fixtures for both download service tests: a MockWebServer that serves one byte array with
 * Range, whole-body and chunked variants, a polling wait that also runs main-looper work, and
 * lookups of the stored row and the posted notification text. setNetwork toggles the connectivity
 * the services check, mediaStoreFile captures what is published, and closeDatabase tears the
 * database down between tests.
 */
package pro.lanreria.android.download

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import app.download.store.DownloadEntity
import java.io.ByteArrayOutputStream
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * The site's files for the download tests: /error answers 500, any other path serves [body], from
 * the Range asked for except under /whole/, and without a length under /chunked/.
 */
class FileServer(val body: ByteArray) {
    val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                if (request.path!!.endsWith("/error")) return MockResponse().setResponseCode(500)
                val range = request.getHeader("Range")?.takeUnless { request.path!!.contains("/whole/") }
                // Only the open-ended form parses: bytes=50000- gives from = 50000, a 206 reply
                // and the last 150,000 bytes of a 200,000-byte body.
                val from = range?.removePrefix("bytes=")?.removeSuffix("-")?.toInt() ?: 0
                val part = Buffer().write(body, from, body.size - from)
                return MockResponse().setResponseCode(if (from > 0) 206 else 200)
                    .apply { if (request.path!!.contains("/chunked/")) setChunkedBody(part, 8192) else setBody(part) }
                    .throttleBody(8192, 40, TimeUnit.MILLISECONDS)
            }
        }
    }

    fun url(name: String) = server.url("/files/$name").toString()
}

val app: Context get() = RuntimeEnvironment.getApplication()

/**
 * The content is fixed and varies with position, so a chunk written at the wrong offset fails an
 * array comparison.
 */
fun body(size: Int) = ByteArray(size) { (it * 31 % 251).toByte() }

/** Runs posted main-thread work until [done] holds: downloads report there from other threads. */
fun waitFor(timeoutMs: Long = 15_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!done()) {
        // Throws IllegalStateException once the deadline passes with done still false.
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        // The sleep lets worker threads run between checks.
        Thread.sleep(20)
    }
}

fun row(url: String): DownloadEntity? = runBlocking { AppDatabase.getDatabase(app).downloadDao().rawQuery(url) }

fun notificationText(id: Int): String? {
    val manager = app.getSystemService(NotificationManager::class.java)
    // Null when no notification with that id is posted, as after a cancel.
    return shadowOf(manager).getNotification(id)?.extras?.getCharSequence(Notification.EXTRA_TEXT)?.toString()
}

/** The active network with or without internet, as the services check it. */
fun setNetwork(online: Boolean) {
    val manager = app.getSystemService(ConnectivityManager::class.java)
    shadowOf(manager).setDefaultNetworkActive(online)
    val internet = ShadowNetworkCapabilities.newInstance()
    shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    // The INTERNET capability is attached only when online.
    if (online) shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, internet)
}

/** What the first MediaStore download entry receives. */
fun mediaStoreFile(): ByteArrayOutputStream {
    val out = ByteArrayOutputStream()
    shadowOf(app.contentResolver).registerOutputStream(Uri.parse("${MediaStore.Downloads.EXTERNAL_CONTENT_URI}/1"), out)
    return out
}

/** Each test's app gets its own database, closed once jobs the test left mid-query are done. */
fun closeDatabase() {
    Thread.sleep(200)
    AppDatabase.INSTANCE?.close()
    // Clearing INSTANCE drops the cached instance, so the next test does not reuse a closed
    // database.
    AppDatabase.INSTANCE = null
}
