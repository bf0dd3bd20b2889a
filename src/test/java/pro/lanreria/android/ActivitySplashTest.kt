/*
 * Runs ActivitySplash under Robolectric against a MockWebServer that serves a whitespace-only
 * page, a real page and 404 for every other path, and checks which address the splash settles on.
 * Addresses reach the splash through the lanreria.domains system property, which splashOn sets and
 * tearDown clears. App.pendingUrl and App.baseUrl are emptied first, so a value left by another
 * test can't satisfy an assertion. splashOn keeps pumping the main looper until the splash starts
 * its next activity.
 */
package pro.lanreria.android

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class ActivitySplashTest {
    private val server = MockWebServer()

    @Before
    fun setUp() {
        // A body of only whitespace is not an answer: the splash must skip this address and probe
        // the next one.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = when (request.path) {
                "/blank/index.html" -> MockResponse().setBody("  \n")
                "/site/index.html" -> MockResponse().setBody("<html>site</html>")
                else -> MockResponse().setResponseCode(404).setBody("not here")
            }
        }
        server.start()
        App.pendingUrl = ""
        App.baseUrl = ""
    }

    @After
    fun tearDown() {
        System.clearProperty("lanreria.domains")
        server.shutdown()
        // The mode is static: the next start begins unset, like a new process.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_UNSPECIFIED)
    }

    /** Starts the splash on the addresses and returns what it opens once the domain check ends. */
    private fun splashOn(vararg addresses: String): Pair<ActivitySplash, Intent> {
        System.setProperty("lanreria.domains", addresses.joinToString(","))
        val splash = Robolectric.buildActivity(ActivitySplash::class.java).setup().get()
        // The check answers in real time, so a single idle is not enough: the loop drains the
        // looper, looks for a started activity, sleeps 20 ms and gives up after 20 s.
        val deadline = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(splash).nextStartedActivity?.let { return splash to it }
            Thread.sleep(20)
        }
        throw AssertionError("the splash opened nothing")
    }

    @Test
    fun opensMainActivityOnTheFirstAddressThatAnswers() {
        val site = server.url("/site/index.html").toString()
        // Nothing in the test listens on port 1, so the first address fails, the blank one is
        // skipped, and the third becomes App.pendingUrl.
        val (splash, intent) = splashOn("http://127.0.0.1:1/index.html", server.url("/blank/index.html").toString(), site)

        assertEquals(" Version: 1.0", splash.findViewById<TextView>(R.id.appVersion).text.toString())
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        assertTrue(splash.isFinishing)
        assertEquals(site, App.pendingUrl)
        assertEquals("http://${server.hostName}:${server.port}", App.baseUrl)
        // the blank address was probed and skipped before the site
        assertEquals("/blank/index.html", server.takeRequest().path)
        assertEquals("/site/index.html", server.takeRequest().path)
    }

    @Test
    fun withNoAddressAnsweringStillOpensMainActivityOnTheDefault() {
        val dead = "http://127.0.0.1:1/index.html"
        val (splash, intent) = splashOn(dead, server.url("/missing.html").toString())

        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        assertTrue(splash.isFinishing)
        // With no address answering, the first listed one is still handed on as App.pendingUrl,
        // even though it is dead.
        assertEquals(dead, App.pendingUrl)
    }

    @Test
    @Config(qualifiers = "night")
    fun aPhoneInNightModeOpensMainActivityOnce() {
        // Under the night qualifier a change of night mode can recreate the activity. The extra
        // wait and idle check that no second MainActivity start follows, and the single request
        // shows that the address was probed only once.
        val (_, intent) = splashOn(server.url("/site/index.html").toString())
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        assertEquals(1, server.requestCount)
    }
}
