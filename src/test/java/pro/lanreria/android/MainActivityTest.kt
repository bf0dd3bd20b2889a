/*
 * Drives MainActivity under Robolectric: the WebView client's link rules, chrome dialogs and site
 * permission requests, the JavaScript bridge, downloads, and the error, no-net and exit flows.
 * setUp starts a MockWebServer that serves index.js as the page's script and the word media for
 * any other path. It also points App.pendingUrl at the server's index page and stores an FCM token
 * that the activity sends as a header. Robolectric's WebView renders nothing, so each test calls
 * the client callbacks itself and reads what the shadow recorded.
 */
package pro.lanreria.android

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.WindowManager
import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.FrameLayout
import app.download.download
import app.download.waitUntil
import app.permission.PermissionDialogFragment
import com.tonyodev.fetch2.Download
import com.tonyodev.fetch2.Status
import androidx.core.content.FileProvider
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import pro.lanreria.utils.AppDownloadService
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import pro.lanreria.android.data.WebViewJavaScriptInterfaceForCache
import pro.lanreria.android.download.DownloadActivity
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val server = MockWebServer()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Set in setUp, because the server's port is known only after it starts.
     */
    private lateinit var page: String

    @Before
    fun setUp() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = when (request.path) {
                "/index.js" -> MockResponse().setBody("window.injected = 1;")
                else -> MockResponse().setBody("media")
            }
        }
        server.start()
        page = server.url("/index.html").toString()
        App.pendingUrl = page
        // MainActivity reads this token at start and sends it as the fcm header; commit completes
        // the write before start() builds the activity.
        app.getSharedPreferences(app.packageName, Context.MODE_PRIVATE).edit().putString("token", "fcm-1").commit()
    }

    @After
    fun tearDown() {
        server.shutdown()
        // Tests set this property to give the address list, and clearing it keeps it from leaking
        // into the next test.
        System.clearProperty("lanreria.domains")
    }

    /**
     * Captured before any test goes offline, so setOnline(true) can put back the same network.
     */
    private val network = app.getSystemService(ConnectivityManager::class.java).activeNetworkInfo

    /**
     * Offline is modelled as having no active network at all.
     */
    private fun setOnline(online: Boolean) =
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(if (online) network else null)

    private fun start(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun visible(activity: Activity, id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE

    private fun web(activity: MainActivity) = shadowOf(activity.webView)

    /**
     * Polls every 20 ms for up to 10 s and idles the main looper each time, so results posted from
     * other threads are delivered.
     */
    private fun await(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            if (System.currentTimeMillis() > deadline) throw AssertionError("no $what")
            Thread.sleep(20)
            idle()
        }
    }

    @Test
    fun loadsTheStartPageWithHeadersAndInjectsItsScript() {
        val activity = start()
        assertEquals(page, web(activity).lastLoadedUrl)
        // Exactly two headers are sent: app marks the client, and fcm carries the stored token.
        assertEquals(mapOf("app" to "android", "fcm" to "fcm-1"), web(activity).lastAdditionalHttpHeaders)
        assertFalse(visible(activity, R.id.frmContainerError) || visible(activity, R.id.frmContainerNoNet))
        // The script is fetched from /index.js asynchronously, so the test waits for pageScript to
        // fill.
        await("script") { activity.pageScript.isNotEmpty() }
        assertEquals("/index.js", server.takeRequest().path)

        // the page finishes: the overlay goes, the script is injected and the post image asked for
        val view = WebView(activity)
        web(activity).webViewClient.onPageFinished(view, page)
        assertFalse(visible(activity, R.id.frmContainerLoading))
        assertTrue(visible(activity, R.id.webview))
        assertEquals("window.injected = 1;", web(activity).lastEvaluatedJavascript)
        // The callback receives a JSON string, so its quotes are stripped; an empty JSON string
        // leaves pageImageUrl empty.
        shadowOf(view).lastEvaluatedJavascriptCallback.onReceiveValue("\"http://site/poster.jpg\"")
        assertEquals("http://site/poster.jpg", activity.pageImageUrl)
        shadowOf(view).lastEvaluatedJavascriptCallback.onReceiveValue("\"\"")
        assertEquals("", activity.pageImageUrl)
    }

    @Test
    fun linkRules() {
        val activity = start()
        val client = web(activity).webViewClient
        // Each of these schemes and hosts is handed to another app with ACTION_VIEW. The link
        // doubles as the assertion message, so a failure names it.
        for (link in listOf("tel:100", "sms:100", "tg://resolve?domain=x", "https://wa.me/whatsapp", "https://maps.google.com/x")) {
            assertTrue(client.shouldOverrideUrlLoading(activity.webView, link))
            val opened = shadowOf(activity).nextStartedActivity
            assertEquals(link, Intent.ACTION_VIEW + " " + link, opened.action + " " + opened.dataString)
        }
        // a link that no app on the device opens is left alone
        shadowOf(app).checkActivities(true)
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, "tg://resolve?domain=y"))
        shadowOf(app).checkActivities(false)

        // a media link with several addresses: each http one is downloaded with the post image
        activity.pageImageUrl = "http://site/poster.jpg"
        // The addresses are split on semicolons with spaces trimmed. Only http addresses are
        // downloaded, so the ftp one is dropped, as the two file names checked below show.
        val media = server.url("/a.mp4").toString() + "; " + server.url("/sub.srt") + ";ftp://x/c.mp4"
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, media))
        idle()
        assertEquals(app.getString(R.string.download_started), ShadowToast.getTextOfLatestToast())
        assertEquals(AppDownloadService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        var downloads: List<Download> = emptyList()
        // getDownloads answers through a callback, so the list is awaited rather than read at
        // once.
        App.fetchInstance.getDownloads { downloads = it }
        await("downloads") { downloads.isNotEmpty() }
        // Only this server's downloads are kept, since the shared instance may hold entries from
        // other tests.
        val mine = downloads.filter { it.url.startsWith(server.url("/").toString()) }
        // Each file name is the last path segment of its address.
        assertEquals(listOf("a.mp4", "sub.srt"), mine.map { File(it.file).name })
        assertTrue(mine.all { it.extras.map["imageUrl"] == "http://site/poster.jpg" })
        // Downloading does not navigate: the last loaded URL is still the start page.
        assertEquals(page, web(activity).lastLoadedUrl)

        // any other link opens in the app with the headers, over the error screen
        activity.findViewById<FrameLayout>(R.id.frmContainerError).visibility = View.VISIBLE
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, "$page?p=2"))
        assertEquals("$page?p=2", web(activity).lastLoadedUrl)
        assertEquals("android", web(activity).lastAdditionalHttpHeaders["app"])
        assertFalse(visible(activity, R.id.frmContainerError))

        // offline it shows the no-net screen; a suspended host shows the error screen
        setOnline(false)
        client.shouldOverrideUrlLoading(activity.webView, "$page?p=3")
        idle()
        assertTrue(visible(activity, R.id.frmContainerNoNet))
        // A cache file with a very old modification time lets the suspended-host branch be seen
        // clearing old cache files.
        val stale = File(activity.cacheDir, "old.txt").apply { writeText("x"); setLastModified(1000) }
        // A path of cgi-sys/defaultwebpage.cgi triggers the suspended-host branch. The WebView is
        // blanked with about:blank and the error screen is shown.
        client.shouldOverrideUrlLoading(activity.webView, "http://host/cgi-sys/defaultwebpage.cgi")
        idle()
        assertTrue(visible(activity, R.id.frmContainerError))
        assertEquals("about:blank", web(activity).lastLoadedUrl)
        assertFalse(stale.exists())
    }

    @Test
    fun malformedMediaLinkFails() {
        val activity = start()
        // The client returns true even for a scheme it can't fetch. The download engine's entry
        // for that address is then polled until it reaches FAILED.
        assertTrue(web(activity).webViewClient.shouldOverrideUrlLoading(activity.webView, "httpx://host/a.mp4"))
        waitUntil { download("httpx://host/a.mp4").status == Status.FAILED }
    }

    @Test
    fun playerPagesGoFullscreenLandscapeAndBack() {
        val activity = start()
        val client = web(activity).webViewClient
        // A /play/ path switches to fullscreen landscape; any other page leaves fullscreen and
        // clears the orientation request.
        client.onPageStarted(activity.webView, "http://site/play/1?e=2", null)
        assertTrue(activity.isFullscreen)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.requestedOrientation)
        client.onPageStarted(activity.webView, "http://site/film/1", null)
        assertFalse(activity.isFullscreen)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.requestedOrientation)
    }

    @Test
    fun bridgeMethodsDoTheirActions() {
        val activity = start()
        // The bridge is registered under the name app, which is the object the page's scripts
        // call.
        val bridge = web(activity).getJavascriptInterface("app") as WebViewJavaScriptInterfaceForCache
        // the page calls in on WebView's own thread
        fun call(method: WebViewJavaScriptInterfaceForCache.() -> Unit) {
            // Each call runs on its own thread and is joined before the looper is idled, so work
            // the bridge posts to the main thread is done by the next assertion.
            val thread = Thread { bridge.method() }
            thread.start(); thread.join()
            idle()
        }
        call { get_version() }
        // Answers go back to the page by loading a javascript: URL that calls the page's function
        // with the value.
        assertEquals("javascript: set_version('1.0')", web(activity).lastLoadedUrl)
        call { get_permission_status() }
        assertEquals("javascript: permission_status('no_ok')", web(activity).lastLoadedUrl)
        // Without the notification permission the status is no_ok and a request goes out with
        // request code 4; once the permission is granted, the same call reports ok.
        assertEquals(4, shadowOf(activity).lastRequestedPermission.requestCode)
        shadowOf(activity).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        call { get_permission_status() }
        assertEquals("javascript: permission_status('ok')", web(activity).lastLoadedUrl)

        call { show_no_net() }
        assertTrue(visible(activity, R.id.frmContainerNoNet))
        call { open_download_manager() }
        assertEquals(DownloadActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        call { open_permission_dialog() }
        assertTrue(activity.supportFragmentManager.findFragmentByTag("dialogPermission") is PermissionDialogFragment)

        // The notch calls set the window's display-cutout mode: short edges to draw into the
        // cutout, never to keep clear of it.
        call { addNotch() }
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, activity.window.attributes.layoutInDisplayCutoutMode)
        call { removeNotch() }
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER, activity.window.attributes.layoutInDisplayCutoutMode)
        call { enterPiP() }
        assertTrue(activity.isInPictureInPictureMode)
        // sendToken stores its value in App.token, apart from the FCM token kept in preferences.
        call { sendToken("session-1") }
        assertEquals("session-1", App.token)
        call { share_android("see this") }
        val shared = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, shared.action)
        assertEquals("see this", shared.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun pageDownloadsGoToTheDownloadService() {
        val activity = start()
        // The file name comes from the Content-Disposition value: attachment; filename="film.mkv"
        // gives film.mkv. It is sent in a START intent to DownloadServiceExt2 with the url and
        // fileName extras.
        shadowOf(activity.webView).downloadListener.onDownloadStart(
            "http://site/get?id=7", "UA", "attachment; filename=\"film.mkv\"", "video/x-matroska", 10L)
        val intent = shadowOf(activity).nextStartedService
        assertEquals("START", intent.action)
        assertEquals("pro.lanreria.android.download.DownloadServiceExt2", intent.component!!.className)
        assertEquals("http://site/get?id=7", intent.getStringExtra("url"))
        assertEquals("film.mkv", intent.getStringExtra("fileName"))
    }

    @Test
    fun noNetScreenRetriesAndOpensSupport() {
        // Going offline before start means the activity never loads a page, as the null
        // lastLoadedUrl shows.
        setOnline(false)
        // a first start offline has no page yet: the retry opens native-lib's first address
        App.pendingUrl = ""
        // The server's page is the only address given, so where the retry goes can be matched
        // against it.
        System.setProperty("lanreria.domains", page)
        val activity = start()
        idle()
        assertTrue(visible(activity, R.id.frmContainerNoNet))
        assertNull(web(activity).lastLoadedUrl)
        val retry = activity.findViewById<View>(R.id.frmContainerNoNet).findViewById<Button>(R.id.btnTry)
        // While still offline, the retry keeps the no-net screen up.
        retry.performClick()
        idle()
        assertTrue(visible(activity, R.id.frmContainerNoNet))

        setOnline(true)
        retry.performClick()
        // Idling for 800 ms runs any work the retry posts with a delay up to that long.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800))
        assertFalse(visible(activity, R.id.frmContainerNoNet))
        assertEquals(page, web(activity).lastLoadedUrl)
        // Once a page has loaded, a further retry reloads it instead of loading the address again.
        retry.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800))
        assertEquals(1, web(activity).reloadInvocations)

        // The second button opens supportLink as the data of an intent aimed at one set package.
        activity.findViewById<View>(R.id.frmContainerNoNet).findViewById<Button>(R.id.btnTelegram).performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals("org.telegram.messenger", opened.`package`)
        assertEquals(activity.supportLink, opened.dataString)
    }

    @Test
    fun errorScreenShowsOnLoadErrorsAndRetries() {
        val activity = start()
        // A host-lookup failure blanks the WebView and shows the error screen. Retry hides the
        // screen and loads the start page again with the same headers.
        web(activity).webViewClient.onReceivedError(activity.webView, WebViewClient.ERROR_HOST_LOOKUP, "failed", page)
        idle()
        assertTrue(visible(activity, R.id.frmContainerError))
        assertEquals("about:blank", web(activity).lastLoadedUrl)
        activity.findViewById<View>(R.id.frmContainerError).findViewById<Button>(R.id.btnTry).performClick()
        assertFalse(visible(activity, R.id.frmContainerError))
        assertEquals(page, web(activity).lastLoadedUrl)
        assertEquals("fcm-1", web(activity).lastAdditionalHttpHeaders["fcm"])
    }

    @Test
    fun backGoesBackThenTwoPressesExit() {
        val activity = start()
        web(activity).setCanGoBack(true)
        // While the WebView can go back, the back key navigates within it instead of counting
        // toward exit.
        activity.lastUrl = "$page?p=2"
        activity.onBackPressed()
        assertEquals(1, web(activity).goBackInvocations)

        web(activity).setCanGoBack(false)
        // With no history left, the first press only shows a snackbar and sets exitPressed. A
        // second press within 1.5 s finishes the activity.
        activity.onBackPressed()
        assertTrue(activity.snackbar!!.isShown)
        assertFalse(activity.isFinishing)
        // the first press is forgotten after 1.5 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        assertFalse(activity.exitPressed)
        activity.onBackPressed()
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun jsAlertAndConfirmAnswerThePage() {
        val activity = start()
        val chrome = web(activity).webChromeClient
        val answers = ArrayList<String>()
        for (confirm in listOf(true, false)) {
            for (button in listOf(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE)) {
                // The lambda records confirm, and cancel is read from the shadow afterwards, so
                // each button press leaves exactly one entry.
                val result = JsResult { answers.add("confirm") }
                if (confirm) chrome.onJsConfirm(activity.webView, page, "sure?", result)
                else chrome.onJsAlert(activity.webView, page, "note", result)
                val dialog = ShadowAlertDialog.getLatestAlertDialog()
                assertEquals(if (confirm) "sure?" else "note", shadowOf(dialog).message.toString())
                dialog.getButton(button).performClick()
                idle()
                if (shadowOf(result).wasCancelled()) answers.add("cancel")
            }
        }
        // Positive confirms and negative cancels, for alert and confirm dialogs alike.
        assertEquals(listOf("confirm", "cancel", "confirm", "cancel"), answers)
    }

    @Test
    fun siteRequestForCameraAndMicIsGrantedOnceOthersDenied() {
        val activity = start()
        val granted = ArrayList<List<String>>()
        // grant throws on a second call, so a request granted more than once fails the test.
        fun request(origin: String) = object : PermissionRequest() {
            override fun getOrigin() = Uri.parse(origin)
            override fun getResources() = arrayOf(RESOURCE_VIDEO_CAPTURE, RESOURCE_AUDIO_CAPTURE)
            override fun grant(resources: Array<String>) {
                if (granted.isNotEmpty()) throw IllegalStateException("grant() already called")
                granted.add(resources.toList())
            }
            override fun deny() { granted.add(emptyList()) }
        }
        // The server's own origin is granted both camera and microphone; any other origin is
        // denied.
        web(activity).webChromeClient.onPermissionRequest(request(server.url("/").toString()))
        assertEquals(listOf(listOf(PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE)), granted)
        granted.clear()
        web(activity).webChromeClient.onPermissionRequest(request("http://other.example/"))
        assertEquals(listOf(emptyList<String>()), granted)
    }

    @Test
    fun fileChooserOffersCameraThroughTheFileProviderAndGallery() {
        // FileProvider keeps the storage roots it first saw, which may be an earlier test's
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as HashMap<*, *>).clear() }
        val activity = start()
        // A camera activity is registered so the chooser can offer a capture intent.
        val camera = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "camera"; name = "Camera" } }
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera)
        val chosen = ArrayList<List<Uri>?>()
        val taken = ArrayList<String?>()
        // On the first pass the result carries no data, so the page receives the camera file; on
        // the second pass a picked content URI is returned instead.
        for (picked in listOf(null, Intent().setData(Uri.parse("content://files/7")))) {
            web(activity).webChromeClient.onShowFileChooser(activity.webView, ValueCallback { chosen.add(it?.toList()) }, null)
            val chooser = shadowOf(activity).nextStartedActivityForResult
            assertEquals(Intent.ACTION_CHOOSER, chooser.intent.action)
            assertEquals("image/*", chooser.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.type)
            val capture = chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)!![0] as Intent
            // The capture output goes through the app's FileProvider authority, while
            // cameraImagePath keeps a file: path for the page.
            assertEquals("pro.lanreria.android.provider", capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.authority)
            taken.add(activity.cameraImagePath)
            shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, picked)
        }
        // the camera's picture, then the picked file, go back to the page
        assertTrue(taken[0]!!.startsWith("file:/"))
        assertEquals(listOf(listOf(Uri.parse(taken[0])), listOf(Uri.parse("content://files/7"))), chosen)
    }
}
