/*
 * Runs the download screen under Robolectric against a local MockWebServer. Downloads are enqueued
 * through the shared Fetch instance the way the web view does, then the tests wait for the two
 * lists to show them. The first test checks that rows land in the right list, that tapping a
 * finished row opens it and that delete drops only the record. The second walks the running row's
 * pause, resume, save-to-folder, retry and delete buttons. The third checks that stored downloads
 * reappear after the application is created again.
 */
package app.download

import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.preference.PreferenceManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tonyodev.fetch2.Status
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import pro.lanreria.android.R
import pro.lanreria.android.download.DownloadActivity
import pro.lanreria.utils.AppDownloadService

@RunWith(RobolectricTestRunner::class)
class DownloadScreenTest {

    /**
     * setUp starts this server and tearDown shuts it down, so each test gets its own port.
     */
    private val server = MockWebServer()
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * JUnit builds a new test instance for each test, so this count restarts and every test sees
     * exactly one failed request for /bad.mp4.
     */
    private var badRequests = 0

    @Before
    fun setUp() {
        server.dispatcher = object : Dispatcher() {
            // Any other path returns a short body and completes at once.
            override fun dispatch(request: RecordedRequest): MockResponse = when (request.path) {
                // Stays running for the whole test.
                "/slow.mp4" -> MockResponse().setBody(Buffer().write(ByteArray(1_000_000))).throttleBody(1024, 200, TimeUnit.MILLISECONDS)
                // Fails once, then answers.
                "/bad.mp4" -> if (badRequests++ == 0) MockResponse().setResponseCode(500) else MockResponse().setBody("ok")
                else -> MockResponse().setBody("done")
            }
        }
        server.start()
    }

    @After
    fun tearDown() = server.shutdown()

    /**
     * Both fragments use the same list id, so the search starts from the container to pick the
     * right list.
     */
    private fun list(activity: Activity, container: Int): RecyclerView =
        activity.findViewById<View>(container).findViewById(R.id.rvDownloads)

    /** The row whose title (txtName or txtTitle) is name, or null. */
    private fun row(list: RecyclerView, name: String): View? = (0 until list.childCount).map { list.getChildAt(it) }
        .firstOrNull { (it.findViewById<TextView>(R.id.txtName) ?: it.findViewById(R.id.txtTitle)).text == name }

    @Test
    fun listsRunningAndFinishedDownloadsAndFinishedRowOpensAndRemoves() {
        // setup takes the activity through create, start and resume, so its lists are already
        // observing downloads.
        val activity = Robolectric.buildActivity(DownloadActivity::class.java).setup().get()
        // Here the public Download folder does not lie under the external storage root; put it there.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).parentFile!!.toPath())
        val doneUrl = server.url("/done.mp4").toString()
        val done = enqueueLikeWebView(doneUrl)
        enqueueLikeWebView(server.url("/slow.mp4").toString())
        val running = list(activity, R.id.frmDownloading)
        val finished = list(activity, R.id.frmDownloaded)
        // Waits until each file has a row in its expected list. The two assertions below then
        // check that neither file also shows in the other list.
        waitUntil { row(running, "slow.mp4") != null && row(finished, "done.mp4") != null }
        assertEquals(null, row(running, "done.mp4"))
        assertEquals(null, row(finished, "slow.mp4"))

        row(finished, "done.mp4")!!.performClick()
        // Tapping the row starts a view intent for the file through a content URI rather than a
        // file path.
        val view = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("content://pro.lanreria.android.provider/downloads/done.mp4", view.data.toString())

        // The count is taken before the delete, so the check below counts only toasts from this
        // delete.
        val toasts = ShadowToast.shownToastCount()
        row(finished, "done.mp4")!!.findViewById<View>(R.id.btnDelete).performClick()
        waitUntil { row(finished, "done.mp4") == null }
        // One toast, though both lists observe the events.
        assertEquals(toasts + 1, ShadowToast.shownToastCount())
        assertEquals(app.getString(R.string.download_deleted), ShadowToast.getTextOfLatestToast())
        // Delete removes the Fetch record, but the finished file stays on disk.
        assertTrue(downloads().none { it.url == doneUrl })
        assertTrue(done.exists())
    }

    @Test
    fun runningRowButtonsPauseResumeSaveDeleteAndRetry() {
        val activity = Robolectric.buildActivity(DownloadActivity::class.java).setup().get()
        val slowUrl = server.url("/slow.mp4").toString()
        val badUrl = server.url("/bad.mp4").toString()
        val slow = enqueueLikeWebView(slowUrl)
        enqueueLikeWebView(badUrl)
        val running = list(activity, R.id.frmDownloading)
        // The button shows level 0 (pause) while downloading and 1 (play) otherwise.
        val resume = { row(running, "slow.mp4")!!.findViewById<ImageView>(R.id.btnResume) }
        // downloaded > 0 ensures bytes are already flowing before the test presses pause.
        waitUntil { download(slowUrl).downloaded > 0 && row(running, "slow.mp4") != null && resume().drawable.level == 0 }

        resume().performClick()
        waitUntil { download(slowUrl).status == Status.PAUSED && resume().drawable.level == 1 }
        resume().performClick()
        // Resume works by starting the app's download service, which shows up as the next started
        // service.
        assertEquals(AppDownloadService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        waitUntil { download(slowUrl).status == Status.DOWNLOADING }

        row(running, "slow.mp4")!!.findViewById<View>(R.id.btnSave).performClick()
        // Save opens the system folder picker and waits for its result.
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.action)
        // TreeProvider serves a document tree over a directory under filesDir. Its tree URI is
        // passed back as the picker's result.
        val tree = TreeProvider.install(File(app.filesDir, "picked"))
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(tree))
        // The chosen tree URI is stored in the default preferences under the download's URL.
        assertEquals(tree.toString(), PreferenceManager.getDefaultSharedPreferences(app).getString(slowUrl, null))

        // The retry button shows only once the row has failed.
        val retry = { row(running, "bad.mp4")?.findViewById<View>(R.id.btnRetry) }
        waitUntil { retry()?.visibility == View.VISIBLE }
        retry()!!.performClick()
        // The retry's second request gets a 200 with a body, so the download completes.
        waitUntil { download(badUrl).status == Status.COMPLETED }

        row(running, "slow.mp4")!!.findViewById<View>(R.id.btnDelete).performClick()
        // Unlike a finished download, deleting a running one removes its record, row and partial
        // file and shows the canceled toast.
        waitUntil { downloads().none { it.url == slowUrl } && row(running, "slow.mp4") == null }
        assertEquals(app.getString(R.string.download_canceled), ShadowToast.getTextOfLatestToast())
        assertFalse(slow.exists())
    }

    @Test
    fun finishedAndFailedDownloadsAreListedAfterTheAppStartsAgain() {
        val url = server.url("/done.mp4").toString()
        val badUrl = server.url("/bad.mp4").toString()
        enqueueLikeWebView(url)
        enqueueLikeWebView(badUrl)
        // bad.mp4 fails on its first request and nothing retries it here, so FAILED is a stable
        // state.
        waitUntil { download(url).status == Status.COMPLETED && download(badUrl).status == Status.FAILED }
        // A new start builds Fetch anew, from what its namespace kept.
        app.onCreate()
        val activity = Robolectric.buildActivity(DownloadActivity::class.java).setup().get()
        waitUntil { row(list(activity, R.id.frmDownloaded), "done.mp4") != null }
        // The failed one keeps its status, and so its retry.
        waitUntil { row(list(activity, R.id.frmDownloading), "bad.mp4")?.findViewById<View>(R.id.btnRetry)?.visibility == View.VISIBLE }
        // The status read back after the restart is still FAILED; the download was not queued
        // again.
        assertEquals(Status.FAILED, download(badUrl).status)
    }
}
