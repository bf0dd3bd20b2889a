/*
 * Walks the app end to end against a local site served by SiteStandIn and prints each screen
 * instead of asserting. The address list goes into the lanreria.domains property behind
 * NativeLib's addresses, and the splash picks the first address that answers. MainActivity is
 * built from the intent the splash started, and its WebView client and bridge are then called the
 * way the page would call them. Robolectric only records started intents, so each later screen is
 * found by class through started and built by hand. waitFor moves the looper clock in 20 ms steps
 * and sleeps in real time until its getter gives a non-null value.
 */
package pro.lanreria.android

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.media3.common.Player
import java.time.Duration
import androidx.fragment.app.DialogFragment
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pro.lanreria.android.data.WebViewJavaScriptInterfaceForCache
import pro.lanreria.android.download.DownloadActivity
import pro.lanreria.android.ui.VideoPlayerActivity
import pro.lanreria.utils.NativeLib
import site.SiteStandIn

/**
 * Starts the app here (not a test: `mvn -q -B test -Dtest=RunApp`, see README): the launcher
 * activity under Robolectric, native-lib's setting pointed at the site stand-in, following the
 * splash to the main screen, a download to the Downloads screen and a player link to the player,
 * printing what each screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class RunApp {
    // The clock moves with real time, for the player's timers.
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))

    /**
     * Collects the non-blank text of every visible TextView under a view, depth first; a hidden
     * group hides everything inside it.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun <T> waitFor(what: String, get: () -> T?): T {
        val deadline = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < deadline) {
            idle()
            get()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("waited in vain for $what")
    }

    /** The next activity that activity started of the class, or null. */
    private fun started(activity: android.app.Activity, cls: Class<*>): android.content.Intent? {
        // Drains the recorded starts until one of the given class turns up, dropping any others on
        // the way; returns null once the record is empty.
        while (true) {
            val intent = shadowOf(activity).nextStartedActivity ?: return null
            if (intent.component?.className == cls.name) return intent
        }
    }

    @Test
    fun run() {
        val site = SiteStandIn.start(0)
        try {
            // The same shape as the splash test: a dead address, then /blank, then the index page.
            val addresses = listOf("http://127.0.0.1:9/index.html", site.url("/blank"), site.url("/index.html"))
            System.setProperty("lanreria.domains", addresses.joinToString(","))
            println("native-lib gives: ${NativeLib().allDomainsAddress.toList()}")

            val splash = Robolectric.buildActivity(ActivitySplash::class.java).setup().get()
            println("[Splash] shows ${texts(splash.window.decorView)}")
            val next = waitFor("the splash's next screen") { shadowOf(splash).nextStartedActivity }
            println("[Splash] first address that answers: ${App.pendingUrl}; opens ${next.component!!.className}")

            // MainActivity is built from the splash's own intent, so it starts just as the splash
            // asked.
            val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
            val web = shadowOf(main.webView)
            println("[Main] WebView loads ${web.lastLoadedUrl} with headers ${web.lastAdditionalHttpHeaders}")
            // The HTML is fetched a second time with OkHttp only to print it. The regexes drop
            // script and title blocks, then tags, and split on runs of whitespace.
            val html = OkHttpClient().newCall(Request.Builder().url(web.lastLoadedUrl).build()).execute().body!!.string()
            println("[Main] the page shows: ${html.replace(Regex("<script.*?</script>|<title.*?</title>"), "").replace(Regex("<[^>]+>"), " ").split(Regex("\\s{2,}")).filter { it.isNotBlank() }}")
            waitFor("the page's script") { main.pageScript.ifEmpty { null } }
            // Robolectric's WebView renders nothing: the page's finish is reported as WebView would
            web.webViewClient.onPageFinished(main.webView, web.lastLoadedUrl)
            println("[Main] page finished: overlay ${if (main.findViewById<View>(R.id.frmContainerLoading).visibility == View.VISIBLE) "shown" else "gone"}, script injected: ${main.pageScript}")

            // the page's own script calls the bridge, on WebView's thread
            val bridge = web.getJavascriptInterface("app") as WebViewJavaScriptInterfaceForCache
            // Each call gets its own thread and is joined before the looper is idled, so whatever
            // the bridge posts has reached the WebView before anything is printed.
            fun page(call: () -> Unit) = Thread(call).apply { start(); join() }.also { idle() }
            page(bridge::get_version)
            println("[Main] page calls app.get_version() -> WebView gets ${web.lastLoadedUrl}")
            page(bridge::get_permission_status)
            println("[Main] page calls app.get_permission_status() -> WebView gets ${web.lastLoadedUrl}")

            // the page's Download link: a media link goes to the download engine
            val film = site.url("/film.mp4")
            // The .mp4 address is a media link, so the client enqueues it instead of navigating.
            web.webViewClient.shouldOverrideUrlLoading(main.webView, film)
            println("[Main] taps Download: $film is enqueued")
            page(bridge::open_download_manager)
            val downloads = Robolectric.buildActivity(DownloadActivity::class.java,
                waitFor("the Downloads screen") { started(main, DownloadActivity::class.java) }).setup().get()
            // The wait ends once the downloaded list shows any text, meaning the file has
            // finished.
            waitFor("the finished download") { texts(downloads.findViewById(R.id.frmDownloaded)).ifEmpty { null } }
            println("[Downloads] downloading: ${texts(downloads.findViewById(R.id.frmDownloading))}, finished: ${texts(downloads.findViewById(R.id.frmDownloaded))}")

            // the page's Play and Serie links: the native player on the site's item
            for (link in listOf("/play/film?time=0", "/play/serie/1/1?time=0")) {
                web.webViewClient.shouldOverrideUrlLoading(main.webView, site.url(link))
                // The player activity is built from the intent MainActivity started for the play
                // link.
                val controller = Robolectric.buildActivity(VideoPlayerActivity::class.java,
                    waitFor("the player") { started(main, VideoPlayerActivity::class.java) }).setup()
                val player = controller.get()
                // The activity's player may not exist right after setup, so the test waits for it.
                val exo = waitFor("the player's ExoPlayer") { player.player }
                // What the player reports once it plays, or, as the short media may end before
                // the listener is added, once it has ended.
                fun report() = when (exo.playbackState) {
                    Player.STATE_ENDED -> "state ended"
                    Player.STATE_READY -> "state ready, playing"
                    else -> "state ${exo.playbackState}, playing"
                } + " at " +
                    "${exo.currentPosition / 1000} s of ${exo.duration / 1000} s" +
                    (if (App.currentItem!!.isSerie) ", showing ${player.controllerBinding.episodeText.text}" else "") +
                    "; shows ${texts(player.window.decorView)}"
                var playing: String? = null
                // The report is taken the first time playback starts, before a short clip can end.
                exo.addListener(object : Player.Listener {
                    override fun onIsPlayingChanged(isPlaying: Boolean) {
                        if (isPlaying && playing == null) playing = report()
                    }
                })
                // If the listener has not reported, the wait accepts a player that is playing or
                // has ended with a known duration.
                println("[Player] '${App.currentItem!!.title}' from ${player.intent.getStringExtra("WEB_URL")}: ${waitFor("playback") {
                    playing ?: exo.takeIf { it.isPlaying || it.playbackState == Player.STATE_ENDED && it.duration > 0 }?.let { report() } }}")
                // The player activity is paused, stopped and destroyed before the next link builds
                // another.
                controller.pause().stop().destroy()
            }

            page(bridge::open_permission_dialog)
            // Looking it up as a plain DialogFragment is enough to print its view and dismiss it.
            val dialog = main.supportFragmentManager.findFragmentByTag("dialogPermission") as DialogFragment
            println("[Permissions] shows ${texts(dialog.requireView())}")
            dialog.dismiss()

            page(bridge::show_no_net)
            println("[No internet] shows ${texts(main.findViewById(R.id.frmContainerNoNet))}")
            // Two back presses in a row: the first shows the snackbar, the second closes the app.
            main.onBackPressed()
            println("[Main] back pressed: ${texts(main.snackbar!!.view)}")
            main.onBackPressed()
            println("[Main] back pressed again: ${if (main.isFinishing) "the app closes" else "still open"}")
        } finally {
            // The site is stopped even when a wait times out.
            site.stop()
        }
    }
}
