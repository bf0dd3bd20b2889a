package pro.lanreria.android

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pro.lanreria.android.data.WebViewJavaScriptInterfaceForCache
import pro.lanreria.utils.NativeLib
import site.SiteStandIn

/**
 * Starts the app here (not a test: `mvn -q -B test -Dtest=RunApp`, see README): the launcher
 * activity under Robolectric, native-lib's setting pointed at the site stand-in, following the
 * splash to the main screen and printing what each screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class RunApp {
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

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

    @Test
    fun run() {
        val site = SiteStandIn.start(0)
        try {
            val addresses = listOf("http://127.0.0.1:9/index.html", site.url("/blank"), site.url("/index.html"))
            System.setProperty("lanreria.domains", addresses.joinToString(","))
            println("native-lib gives: ${NativeLib().allDomainsAddress.toList()}")

            val splash = Robolectric.buildActivity(ActivitySplash::class.java).setup().get()
            println("[Splash] shows ${texts(splash.window.decorView)}")
            val next = waitFor("the splash's next screen") { shadowOf(splash).nextStartedActivity }
            println("[Splash] first address that answers: ${App.pendingUrl}; opens ${next.component!!.className}")

            val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
            val web = shadowOf(main.webView)
            println("[Main] WebView loads ${web.lastLoadedUrl} with headers ${web.lastAdditionalHttpHeaders}")
            val html = OkHttpClient().newCall(Request.Builder().url(web.lastLoadedUrl).build()).execute().body!!.string()
            println("[Main] the page shows: ${html.replace(Regex("<script.*?</script>|<title.*?</title>"), "").replace(Regex("<[^>]+>"), " ").split(Regex("\\s{2,}")).filter { it.isNotBlank() }}")
            waitFor("the page's script") { main.javaScriptResult.ifEmpty { null } }
            // Robolectric's WebView renders nothing: the page's finish is reported as WebView would
            web.webViewClient.onPageFinished(main.webView, web.lastLoadedUrl)
            println("[Main] page finished: overlay ${if (main.findViewById<View>(R.id.frmContainerLoading).visibility == View.VISIBLE) "shown" else "gone"}, script injected: ${main.javaScriptResult}")

            // the page's own script calls the bridge, on WebView's thread
            val bridge = web.getJavascriptInterface("app") as WebViewJavaScriptInterfaceForCache
            fun page(call: () -> Unit) = Thread(call).apply { start(); join() }.also { idle() }
            page(bridge::get_version)
            println("[Main] page calls app.get_version() -> WebView gets ${web.lastLoadedUrl}")
            page(bridge::get_permission_status)
            println("[Main] page calls app.get_permission_status() -> WebView gets ${web.lastLoadedUrl}")
            page(bridge::open_permission_dialog)
            val dialog = main.supportFragmentManager.findFragmentByTag("dialogPermission") as DialogFragment
            println("[Permissions] shows ${texts(dialog.requireView())}")
            dialog.dismiss()

            page(bridge::show_no_net)
            println("[No internet] shows ${texts(main.findViewById(R.id.frmContainerNoNet))}")
            main.onBackPressed()
            println("[Main] back pressed: ${texts(main.snackbar!!.view)}")
            main.onBackPressed()
            println("[Main] back pressed again: ${if (main.isFinishing) "the app closes" else "still open"}")
        } finally {
            site.stop()
        }
    }
}
