/*
 * Robolectric tests of VideoPlayerActivity. A local MockWebServer answers every request the player
 * makes (item lookup, ads, subtitles, media, Cast and DLNA) and records each one in requests. Each
 * test first sets App state such as playTimes and token, then start() puts the item in
 * App.currentItem and builds the activity. Playback advances through pump, which steps the main
 * looper in 20 ms slices with short real sleeps so server and loader threads can progress, and
 * pumpUntil waits for a condition. Assertions read player state, controller views, stored settings
 * and recorded request bodies. setUp clears shared singletons and tearDown destroys every live
 * activity, so state does not carry from one test to the next.
 */
package pro.lanreria.android.ui

import android.content.Intent
import android.os.Looper
import com.google.gson.Gson
import java.time.Duration
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import android.net.NetworkCapabilities
import org.robolectric.shadows.ShadowToast
import android.Manifest
import android.app.Activity
import android.content.res.Configuration
import android.media.AudioManager
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.media3.common.C
import androidx.media3.common.Player
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.mediarouter.media.MediaRouter
import com.connectsdk.device.ConnectableDevice
import com.connectsdk.discovery.DiscoveryManager
import com.google.android.gms.cast.CastDevice
import com.google.android.material.slider.Slider
import device.GoogleCastTarget
import ads.AdsRepository
import org.json.JSONObject
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import pro.lanreria.android.App
import pro.lanreria.android.MainActivity
import pro.lanreria.android.R
import pro.lanreria.android.data.Item
import pro.lanreria.android.data.PlayTime
import pro.lanreria.android.data.PlayerTheme
import pro.lanreria.android.data.SubtitleSize
import pro.lanreria.android.record.ScreenRecordingService
import recording.RecordingConfig
import site.SiteStandIn
import state.PlaybackStateStore
import videoplayer.PlayerEventListener

@RunWith(RobolectricTestRunner::class)
class VideoPlayerActivityTest {
    /**
     * Started in setUp. Its base URL becomes App.baseUrl, so the activity's API calls reach it.
     */
    private val server = MockWebServer()
    /**
     * The dispatcher adds to this list on server threads while the test reads it on the main
     * thread, hence the copy-on-write list.
     */
    private val requests = java.util.concurrent.CopyOnWriteArrayList<RecordedRequest>()
    /**
     * Body returned for /api/ads. A test sets it before start() so the player sees it when it
     * loads.
     */
    private var adsJson = "[]"
    /**
     * Volatile because the dispatcher reads it on a server thread while the test flips it on the
     * main thread.
     */
    @Volatile private var mediaDown = false
    /**
     * Every activity built by start() is kept here so tearDown can destroy those a test left
     * running and release their players.
     */
    private val controllers = ArrayList<ActivityController<VideoPlayerActivity>>()

    // The site stand-in's media: 8 kHz, 8-bit mono WAV silence of the given length.
    private fun wav(seconds: Int) = Buffer().write(SiteStandIn.wav(seconds))

    @Before
    fun setUp() {
        // The cases are tried in order. /short-ad.mp4 is matched before the mediaDown check, so
        // the short ad is still served while other media fail with 503, and every other .mp4 only
        // falls through to the throttled body when media is up.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                requests.add(request)
                val path = request.requestUrl!!.encodedPath
                return when {
                    // Only a lookup whose url parameter contains /film finds an item; any other
                    // page gets 404, which the link test relies on.
                    path == "/api/item" && request.requestUrl!!.queryParameter("url")!!.contains("/film") -> MockResponse().setBody(movieJson())
                    path == "/api/item" -> MockResponse().setResponseCode(404)
                    path == "/api/ads" -> MockResponse().setBody(adsJson)
                    path.endsWith(".vtt") -> MockResponse().setBody("WEBVTT\n\n00:00.000 --> 00:01.000\nhi\n")
                    path == "/cast" -> MockResponse().setBody("""{"playerState":"PLAYING"}""")
                    // A short ad plays through; other media arrive at their playing speed.
                    path == "/short-ad.mp4" -> MockResponse().setBody(wav(1))
                    mediaDown && path.endsWith(".mp4") -> MockResponse().setResponseCode(503)
                    // At 8 kHz, 8-bit mono, one second of WAV is 8000 bytes, so throttling to 8000
                    // bytes per second delivers media at its playing speed. The 120-second body is
                    // why the play-time body reports duration=120.
                    path.endsWith(".mp4") -> MockResponse().setBody(wav(120)).throttleBody(8000, 1, TimeUnit.SECONDS)
                    else -> MockResponse().setBody("ok")
                }
            }
        }
        server.start()
        // server.url("") ends with a slash, which is trimmed so that paths appended to App.baseUrl
        // do not get a double slash.
        App.baseUrl = server.url("").toString().trimEnd('/')
        App.token = "t1"
        // These are process-wide objects, so values left by an earlier test would change the
        // player's saved times, ads and resume snapshot.
        App.playTimes.clear()
        App.sharedState.value = null
        AdsRepository.ads = null
        PlaybackStateStore.pendingSnapshot = null
    }

    @After
    fun tearDown() {
        // Some tests destroy their activity themselves, and destroying one twice would fail, so
        // only activities still alive are taken through the lifecycle.
        controllers.forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
        // MediaRouter's one router of the process is built on the platform router, which
        // Robolectric resets after each test: it goes with the test.
        MediaRouter.resetGlobalRouter()
        server.shutdown()
    }

    /**
     * Looper time advances 20 ms per step, while the 5 ms real sleep lets server and ExoPlayer
     * loader threads deliver data. The default 2000 ms is 100 steps.
     */
    private fun pump(ms: Long = 2000) {
        val looper = shadowOf(Looper.getMainLooper())
        repeat((ms / 20).toInt()) {
            looper.idleFor(Duration.ofMillis(20))
            Thread.sleep(5)
        }
    }

    private fun movie(): Item = Gson().fromJson(movieJson(), Item::class.java)

    private fun movieJson() = """{"id":7,"title":"Film فیلم","background":"","thumbnail":"","type":"movie","dubbed":false,"subtitle":true,
           "trailer":"${server.url("/trailer.mp4")}","permalink":"/film",
           "dlbox":{"movies_links":[
             {"dl_link":"${server.url("/m720.mp4")}","dl_sub":"${server.url("/fa.vtt")}","quality_link":"WEB-DL 720p","link_type":"sub","dl_sound":"${server.url("/en.srt")}"},
             {"dl_link":"${server.url("/m1080.mp4")}","dl_sub":"${server.url("/fa.vtt")}","quality_link":"WEB-DL 1080p","link_type":"dub","dl_sound":null}]}}"""

    /**
     * App.currentItem and App.launchUrl must be set before the activity is built, because it reads
     * them when it is created.
     */
    private fun start(item: Item, path: String): ActivityController<VideoPlayerActivity> {
        App.currentItem = item
        val url = server.url(path).toString()
        App.launchUrl = url
        val intent = Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity::class.java).putExtra("WEB_URL", url)
        return Robolectric.buildActivity(VideoPlayerActivity::class.java, intent).setup().also { controllers.add(it) }
    }

    /**
     * Checks up to 2000 times, pumping 20 ms of looper time between checks (about 40 s in all),
     * then fails with the label so the timed-out wait can be identified.
     */
    private fun pumpUntil(what: String, cond: () -> Boolean) {
        repeat(2000) {
            if (cond()) return
            pump(20)
        }
        throw AssertionError("timed out: $what")
    }

    private fun setSettings(a: VideoPlayerActivity, vararg kv: Pair<String, String>) = kv.forEach { a.settings.setString(it.first, it.second) }

    /**
     * Null until the player exists and has a media item, which is what pumpUntil("playback") waits
     * for.
     */
    private fun mediaPath(a: VideoPlayerActivity) = a.player?.currentMediaItem?.localConfiguration?.uri?.path

    /**
     * Each entry is language, MIME type and selection flags, where 1 is C.SELECTION_FLAG_DEFAULT
     * and 0 means no flag.
     */
    private fun subtitles(a: VideoPlayerActivity) = a.player!!.currentMediaItem!!.localConfiguration!!.subtitleConfigurations
        .map { "${it.language} ${it.mimeType} ${it.selectionFlags}" }

    private fun episode(a: VideoPlayerActivity) = "${a.currentSeason}/${a.currentEpisode} ${mediaPath(a)}"

    /**
     * Clicks a row of the most recent AlertDialog as a user would, using a row view made by its
     * own adapter, then pumps briefly so the choice is applied.
     */
    private fun dialogPick(index: Int) {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.listView.performItemClick(dialog.listView.adapter.getView(index, null, dialog.listView), index, index.toLong())
        pump(100)
    }

    @Test
    fun movieStartsWithTheSavedQualityPersianAndEnglishSubtitlesAndTheSavedTime() {
        // Saved time 4.9 s for post 7, with season and episode 0 as a movie uses.
        App.playTimes["7"] = PlayTime(10.0, 4.9, 0, 0, 0)
        val a = start(movie(), "/play/film?time=1").get()
        pumpUntil("playback") { mediaPath(a) != null }
        // No saved quality: the 720p link; resumed at 4 whole seconds.
        assertEquals("/m720.mp4", mediaPath(a))
        assertEquals(4000L, a.startPosition)
        // The Persian dl_sub becomes the default WebVTT track, and dl_sound becomes an English
        // SubRip track with no flags.
        assertEquals(listOf("fa text/vtt 1", "en application/x-subrip 0"), subtitles(a))
        assertEquals("720p", a.controllerBinding.qualityText.text.toString())
        // The title bar shows only "Film" rather than the item's full title.
        assertEquals("Film", a.controllerBinding.titleText.text.toString())
        assertTrue(requests.any { it.path == "/api/ads" })
        pumpUntil("subtitle") { requests.any { it.path == "/fa.vtt" } }
    }

    @Test
    fun aFollowedPlayerLinkStartsThePlayerOnTheSiteItem() {
        App.pendingUrl = server.url("/index.html").toString()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val client = shadowOf(main.webView).webViewClient
        val link = server.url("/play/film?time=5").toString()
        // The player link is taken over (true), and the activity then fetches the item from
        // /api/item before starting the player.
        assertTrue(client.shouldOverrideUrlLoading(main.webView, link))
        var started: Intent? = null
        pumpUntil("player") {
            started = shadowOf(main).nextStartedActivity
            started?.component?.className == VideoPlayerActivity::class.java.name
        }
        assertEquals(link, started!!.getStringExtra("WEB_URL"))
        assertEquals(link, App.launchUrl)
        // Id 7 is the movie returned for the /film URL.
        assertEquals(7, App.currentItem!!.id)
        // Without an item from the site the page plays in the WebView.
        val other = server.url("/play/other?time=5").toString()
        // /api/item answers 404 for this page, so no item is found.
        client.shouldOverrideUrlLoading(main.webView, other)
        pumpUntil("page") { shadowOf(main.webView).lastLoadedUrl == other }
        // Nor without a site address (MainActivity restored without the splash).
        App.baseUrl = ""
        client.shouldOverrideUrlLoading(main.webView, link)
        pumpUntil("page without address") { shadowOf(main.webView).lastLoadedUrl == link }
    }

    @Test
    fun qualityChoiceFallsBackStepByStep() {
        val a = start(movie(), "/play/film").get()
        pumpUntil("playback") { mediaPath(a) != null }
        // Stores both settings, runs selectQualityLink against the two movie links and returns
        // only the file name of the chosen URL.
        fun chosen(quality: String, type: String): String {
            setSettings(a, "SELECTED_QUALITY" to quality, "SELECTED_LINK_TYPE" to type)
            return a.selectQualityLink().url.substringAfterLast('/')
        }
        // "DUB" still matches dub, so the link type is compared without regard to case.
        assertEquals("m1080.mp4", chosen("WEB-DL 1080p", "DUB"))
        // An exact quality label wins over the link type: the 720p link is chosen although it is
        // sub.
        assertEquals("m720.mp4", chosen("WEB-DL 720p", "dub"))
        // With no exact label, the resolution and link type decide: 1080p dub.
        assertEquals("m1080.mp4", chosen("BluRay 1080p", "dub"))
        // Resolution outranks link type: 1080p is chosen although its type is dub.
        assertEquals("m1080.mp4", chosen("BluRay 1080p", "sub"))
        // With nothing saved, or no match, the first link in links is used, which reversing the
        // list below proves.
        assertEquals("m720.mp4", chosen("", ""))
        assertEquals("m720.mp4", chosen("480p", ""))
        a.links = a.links.reversed()
        assertEquals("m1080.mp4", chosen("480p", ""))
    }

    @Test
    fun seriesEpisodeStartsFromItsPathWithItsSavedTime() {
        // The saved time belongs to season 1, episode 2, the same episode as the path
        // /play/serie/1/2, so 3.0 s becomes 3000 ms.
        App.playTimes["9"] = PlayTime(10.0, 3.0, 1, 2, 0)
        // The base is given without a trailing slash so the episode links come out as
        // <server>/s1e2-720p.mp4.
        val a = start(EpisodeSelectionActivityTest.series(server.url("").toString().trimEnd('/')), "/play/serie/1/2?time=1").get()
        pumpUntil("playback") { mediaPath(a) != null }
        assertEquals("1/2 /s1e2-720p.mp4", episode(a))
        // The series .srt subtitle is the default Persian track, and there is no English track
        // because the episodes have no sound link.
        assertEquals(listOf("fa application/x-subrip 1"), subtitles(a))
        assertEquals(3000L, a.startPosition)
        assertEquals("\u0641\u0635\u0644 1 - \u0642\u0633\u0645\u062a 2", a.controllerBinding.episodeText.text.toString())
        // Episode 2 has a predecessor, so the previous button is shown.
        assertEquals(View.VISIBLE, a.controllerBinding.previousEpisodeButton.visibility)
        // Past its first seconds an episode offers to skip the intro, once.
        a.player!!.seekTo(6000)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        assertEquals(View.VISIBLE, a.binding.skipButton.visibility)
        a.binding.skipButton.performClick()
        // Skipping the intro jumps to at least 91 s.
        assertTrue(a.player!!.currentPosition >= 91000)
        assertEquals(View.GONE, a.binding.skipButton.visibility)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        assertEquals(View.GONE, a.binding.skipButton.visibility)
        // The saved time of another episode is not used.
        a.selectEpisode(1, 3)
        // The saved PlayTime is for episode 2, so episode 3 starts at 0.
        assertEquals(0L, a.getSavedPosition())
    }

    @Test
    fun trailerStartsAtOnceWithoutAdsSubtitlesOrResume() {
        App.playTimes["7"] = PlayTime(10.0, 4.0, 0, 0, 0)
        val a = start(movie(), "/play/film?trailer=1&time=1").get()
        // Only 100 ms are pumped, so the trailer does not wait for an ads response.
        pump(100)
        assertEquals("/trailer.mp4", mediaPath(a))
        assertEquals(emptyList<String>(), subtitles(a))
        // time=1 is ignored for a trailer even though post 7 has a saved time.
        assertTrue(a.player!!.currentPosition < 1000)
        assertEquals(View.GONE, a.controllerBinding.subtitleButton.visibility)
        assertFalse(requests.any { it.path == "/api/ads" })
    }

    @Test
    fun adPlaysFirstAndCanBeOpenedOrSkippedAfterTheCountdown() {
        // One ad with a landing link. It is served as a 120-second throttled .mp4, so it is still
        // playing throughout the countdown.
        adsJson = """[{"video":"${server.url("/ad.mp4")}","link":"https://example.org/offer"}]"""
        val a = start(movie(), "/play/film").get()
        pumpUntil("ad") { mediaPath(a) == "/ad.mp4" }
        assertTrue(a.isAdPlaying)
        // The skip button counts down whole seconds, starting at 7.
        assertEquals("رد کردن تا 7", a.binding.adSkipButton.text.toString())
        a.binding.adLinkButton.performClick()
        // The ad link opens an activity whose data is the ad's link, while the ad keeps playing.
        assertEquals("https://example.org/offer", shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.dataString)
        // Skip does nothing before the countdown ends: the ad is still the current media.
        a.binding.adSkipButton.performClick()
        assertEquals("/ad.mp4", mediaPath(a))
        // Six 1-second idles take the countdown from 7 to 1, and one more replaces it with the
        // skip label.
        repeat(6) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        }
        assertEquals("رد کردن تا 1", a.binding.adSkipButton.text.toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        assertEquals("رد کردن تبلیغ", a.binding.adSkipButton.text.toString())
        a.binding.adSkipButton.performClick()
        assertFalse(a.isAdPlaying)
        assertEquals(View.GONE, a.binding.adSkipButton.visibility)
        assertEquals("/m720.mp4", mediaPath(a))
    }

    @Test
    fun adThatEndsHandsOverToTheFilm() {
        // The short ad is served unthrottled, so it ends within about a second. Its null link
        // hides the link button.
        adsJson = """[{"video":"${server.url("/short-ad.mp4")}","link":null}]"""
        val a = start(movie(), "/play/film").get()
        pumpUntil("ad") { mediaPath(a) == "/short-ad.mp4" }
        assertEquals(View.GONE, a.binding.adLinkButton.visibility)
        pumpUntil("film") { mediaPath(a) == "/m720.mp4" }
    }

    @Test
    fun controllerButtons() {
        val controller = start(movie(), "/play/film")
        val a = controller.get()
        val b = a.controllerBinding
        // isPlayerStarted is true once playback has begun, after any ad.
        pumpUntil("started") { a.isPlayerStarted }
        a.player!!.pause()
        b.playPauseButton.performClick()
        assertTrue(a.player!!.playWhenReady)
        // A tap while the player buffers pauses it too.
        a.player!!.seekTo(100_000)
        pumpUntil("buffering") { a.player!!.playbackState == Player.STATE_BUFFERING }
        b.playPauseButton.performClick()
        assertFalse(a.player!!.playWhenReady)
        a.player!!.pause()
        a.player!!.seekTo(5000)
        // Rewind from 5 s is clamped at 0, and forward then adds exactly 5 s.
        b.rewindButton.performClick()
        assertEquals(0L, a.player!!.currentPosition)
        b.forwardButton.performClick()
        assertEquals(5000L, a.player!!.currentPosition)

        // The first press gives FIT and stores it under player_size; the second moves on to ZOOM.
        b.resizeButton.performClick()
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FIT, a.binding.playerView.resizeMode)
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FIT, a.settings.getInt("player_size", 4))
        b.resizeButton.performClick()
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_ZOOM, a.binding.playerView.resizeMode)

        b.playbackSpeedButton.performClick()
        // The fifth row of the speed dialog is 1.5x, and the label follows the new speed.
        dialogPick(4)
        assertEquals(1.5f, a.player!!.playbackParameters.speed)
        assertEquals("1.5x", b.speedText.text.toString())

        // The subtitle button toggles the text track type on and off in the track selection
        // parameters.
        b.subtitleButton.performClick()
        assertTrue(a.player!!.trackSelectionParameters.disabledTrackTypes.contains(C.TRACK_TYPE_TEXT))
        b.subtitleButton.performClick()
        assertFalse(a.player!!.trackSelectionParameters.disabledTrackTypes.contains(C.TRACK_TYPE_TEXT))

        // RECORD_AUDIO has not been granted in this test, so pressing record requests it with
        // request code 110.
        b.recordButton.performClick()
        assertEquals(110, shadowOf(a).lastRequestedPermission.requestCode)

        b.audioTrackButton.performClick()
        // Picking the first audio track adds a single track override.
        dialogPick(0)
        assertEquals(1, a.player!!.trackSelectionParameters.overrides.size)

        // No Cast or TV device has been found, so a toast is shown instead of a picker.
        b.castLayout.performClick()
        assertEquals("دستگاهی پیدا نشد", ShadowToast.getTextOfLatestToast())

        b.lockButton.performClick()
        assertEquals(View.GONE, b.controlsGroup.visibility)
        assertEquals(View.VISIBLE, b.unlockButton.visibility)
        // While the controls are locked, Back does not close the player.
        a.onBackPressedDispatcher.onBackPressed()
        assertFalse(a.isFinishing)
        b.unlockButton.performClick()
        assertEquals(View.VISIBLE, b.controlsGroup.visibility)
        b.backButton.performClick()
        assertTrue(a.isFinishing)
    }

    @Test
    fun swipesSetVolumeAndBrightness() {
        val a = start(movie(), "/play/film").get()
        pump(100)
        val view = a.binding.playerView
        // A 1000x500 layout puts x = 800 in the right half, which controls volume, and x = 200 in
        // the left half, which controls brightness. A 250 px swipe is half the height.
        view.layout(0, 0, 1000, 500)
        val audio = a.audioManager
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0)
        fun swipe(x: Float, dy: Float) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 400f, 0))
            view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, 400f - dy, 0))
            view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, 400f - dy, 0))
        }
        swipe(800f, 250f)
        // Half the height is half the range: 5 + 15 / 2, rounded.
        assertEquals(13, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        // 13 of the stream's 15 steps is 86.7 %, shown as 87%.
        assertEquals("87%", a.controllerBinding.volumeLayout.volumeText.text.toString())
        assertEquals(View.VISIBLE, a.controllerBinding.volumeLayout.root.visibility)
        val start = a.controllerBinding.brightnessLayout.root.findViewById<Slider>(R.id.brightnessSlider).value
        // A 100 px downward swipe is a fifth of the height, so brightness drops 20 points on the 0
        // to 100 slider, clamped to that range. It is applied and stored as a fraction from 0 to
        // 1.
        swipe(200f, -100f)
        val level = (start - 20f).coerceIn(0f, 100f) / 100
        assertEquals(level, a.window.attributes.screenBrightness, 0.001f)
        assertEquals(level, a.settings.getFloat("brightness"), 0.001f)
        // The volume overlay hides itself after a delay of less than 1.6 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600))
        assertEquals(View.GONE, a.controllerBinding.volumeLayout.root.visibility)
        // A volume changed outside the player shows on its slider.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0)
        // The observer is called directly, as it would be by a system volume change, and it
        // rereads the stream volume: 3 of 15 is 20%.
        a.settingsObserver.onChange(false)
        assertEquals(3f, a.controllerBinding.volumeLayout.volumeSlider.value)
        assertEquals("20%", a.controllerBinding.volumeLayout.volumeText.text.toString())
    }

    @Test
    fun nextAndPreviousEpisodeCrossSeasonsAndStopAtTheEnds() {
        val a = start(EpisodeSelectionActivityTest.series(server.url("").toString().trimEnd('/')), "/play/serie/1/1").get()
        pumpUntil("playback") { mediaPath(a) != null }
        val b = a.controllerBinding
        // The first episode of the first season has no predecessor, so the previous button is
        // hidden.
        assertEquals(View.GONE, b.previousEpisodeButton.visibility)
        // Episode 3 is the last one of season 1, so Next moves on to the first episode of season
        // 2.
        a.selectEpisode(1, 3)
        b.nextEpisodeButton.performClick()
        assertEquals("2/1 /s2e1-720p.mp4", episode(a))
        // An episode that ends starts the next one.
        PlayerEventListener(a).onPlaybackStateChanged(Player.STATE_ENDED)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("2/2 /s2e2-720p.mp4", episode(a))
        // 2/2 is the last episode of the last season: Next is hidden, and playNextEpisode leaves
        // the episode as it is.
        assertEquals(View.GONE, b.nextEpisodeButton.visibility)
        a.playNextEpisode()
        assertEquals("2/2 /s2e2-720p.mp4", episode(a))
        b.previousEpisodeButton.performClick()
        assertEquals("2/1 /s2e1-720p.mp4", episode(a))
    }

    @Test
    fun qualitySubtitleAndEpisodeSheets() {
        val a = start(EpisodeSelectionActivityTest.series(server.url("").toString().trimEnd('/')), "/play/serie/1/2").get()
        pumpUntil("playback") { mediaPath(a) != null }
        val b = a.controllerBinding
        b.qualityLayout.performClick()
        // Choosing the 1080p row reloads the same episode at that quality, stores the bare
        // resolution and the link type, and closes the sheet.
        a.qualitySheet!!.list.getChildAt(2).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("1/2 /s1e2-1080p.mp4", episode(a))
        assertEquals("1080p", a.settings.getString("SELECTED_QUALITY"))
        assertEquals("sub", a.settings.getString("SELECTED_LINK_TYPE"))
        assertEquals(null, a.qualitySheet)

        b.settingsButton.performClick()
        // Rows: header, fa, en, off, five sizes, two fonts: all in Persian, each storing its value.
        val rows = a.subtitleSheet!!.list
        val labels = (0 until rows.childCount).map { (rows.getChildAt(it) as TextView).text.toString() }
        assertEquals(11, labels.size)
        assertTrue(labels.toString(), labels.none { it.contains(Regex("[A-Za-z_]")) })
        // Row 8 is the last of the five sizes, X_LARGE, and row 9 is the first font. Each choice
        // closes the sheet, so the settings button is pressed again before the next pick.
        rows.getChildAt(8).performClick()
        assertEquals(SubtitleSize.X_LARGE, a.settings.getSubtitleSize())
        b.settingsButton.performClick()
        a.subtitleSheet!!.list.getChildAt(9).performClick()
        assertEquals(PlayerTheme.VAZIR.name, a.settings.getSubtitleFont())
        b.settingsButton.performClick()
        // Row 3 turns subtitles off by disabling the text track type, and row 2 turns them back on
        // with English as the preferred language.
        a.subtitleSheet!!.list.getChildAt(3).performClick()
        assertFalse(a.subtitleIsShown)
        assertTrue(a.player!!.trackSelectionParameters.disabledTrackTypes.contains(C.TRACK_TYPE_TEXT))
        b.settingsButton.performClick()
        a.subtitleSheet!!.list.getChildAt(2).performClick()
        assertTrue(a.subtitleIsShown)
        assertEquals("en", a.player!!.trackSelectionParameters.preferredTextLanguages.first())

        b.episodeListButton.performClick()
        // Rows: header, 1/1, 1/2, 1/3, 2/1, 2/2
        a.episodeSheet!!.list.getChildAt(4).performClick()
        assertEquals("2/1 /s2e1-720p.mp4", episode(a))
    }

    @Test
    fun playlistButtonOpensThePickerWhoseChoicePlays() {
        val a = start(EpisodeSelectionActivityTest.series(server.url("").toString().trimEnd('/')), "/play/serie/1/2").get()
        pumpUntil("playback") { mediaPath(a) != null }
        // The picker is a separate activity opened on the current season. Its choice comes back
        // through App.sharedState, which the player observes.
        a.controllerBinding.playlistButton.performClick()
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(EpisodeSelectionActivity::class.java.name, started.component!!.className)
        assertEquals(1, started.getIntExtra("SEASON", 0))
        App.sharedState.value = Pair(2, 2)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("2/2 /s2e2-720p.mp4", episode(a))
        // The player clears the shared pair after using it, so the same choice is not applied
        // again.
        assertEquals(null, App.sharedState.value)
    }

    @Test
    fun playTimeIsSentOnLeaving() {
        val controller = start(movie(), "/play/film")
        val a = controller.get()
        // Waits for a known duration and at least 1 s of playback, so the saved time is at least
        // 1.0.
        pumpUntil("duration") { (a.player?.duration ?: 0) > 0 && a.player!!.currentPosition >= 1000 }
        a.finish()
        // The play time is posted as form fields: token, postId, the media duration of 120 s, the
        // time, and season and episode 0 for a movie. The player is released on the way out.
        controller.pause().stop().destroy()
        pumpUntil("save") { requests.any { it.path == "/api/playtime" } }
        val body = requests.first { it.path == "/api/playtime" }.body.readUtf8()
        assertTrue(body, body.startsWith("token=t1&postId=7&duration=120&time="))
        assertTrue(body.endsWith("&season=0&episode=0"))
        assertTrue(App.playTimes["7"]!!.time >= 1.0)
        assertEquals(null, a.player)
    }

    @Test
    fun missingTokenDoesNotLeaveThePlayerRunning() {
        // Without a token no play time is posted, yet leaving the activity must still stop and
        // release the player.
        App.token = null
        val controller = start(movie(), "/play/film")
        val a = controller.get()
        pumpUntil("duration") { (a.player?.duration ?: 0) > 0 }
        val player = a.player!!
        a.finish()
        controller.pause().stop().destroy()
        pump(200)
        assertEquals(null, a.player)
        assertFalse(player.isPlaying)
        assertFalse(requests.any { it.path == "/api/playtime" })
    }

    @Test
    fun openedWithoutAnItemClosesCleanly() {
        App.currentItem = null
        val intent = Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity::class.java)
        // With no item the activity is taken through its whole lifecycle to destroyed without
        // throwing.
        val a = Robolectric.buildActivity(VideoPlayerActivity::class.java, intent).setup().pause().stop().destroy().get()
        assertTrue(a.isDestroyed)
    }

    @Test
    fun playbackRetriesWhenTheNetworkIsBack() {
        // Every media request fails with 503 until mediaDown is cleared, so the player reports an
        // error.
        mediaDown = true
        val a = start(movie(), "/play/film").get()
        val cm = a.connectivityManager
        // The capabilities start empty. INTERNET and VALIDATED are added before onAvailable is
        // called directly, and that call triggers the retry.
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        pumpUntil("error") { a.player?.playerError != null }
        mediaDown = false
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        a.networkCallback.onAvailable(cm.activeNetwork!!)
        pumpUntil("playing again") { a.isPlayerStarted }
        assertEquals(null, a.player!!.playerError)
    }

    @Test
    fun pictureInPictureSavesASnapshotAndRestoresTheLayout() {
        val a = start(movie(), "/play/film").get()
        pumpUntil("started") { a.isPlayerStarted }
        // Pausing first keeps the position at exactly 3000 ms when the snapshot is taken.
        a.player!!.pause()
        a.player!!.seekTo(3000)
        // Entering picture-in-picture stores a pending snapshot of the item, position, quality
        // label, trailer flag and page URL, and hides the subtitle and controller views.
        a.onPictureInPictureModeChanged(true, Configuration())
        val snapshot = PlaybackStateStore.pendingSnapshot!!
        assertEquals(listOf<Any?>(7, 3000L, "WEB-DL 720p", false, server.url("/play/film").toString()),
            listOf(snapshot.item.id, snapshot.positionMs, snapshot.quality, snapshot.isTrailer, snapshot.webUrl))
        assertEquals(View.GONE, a.binding.subtitleView.visibility)
        assertEquals(View.GONE, a.controllerBinding.root.visibility)
        // Leaving picture-in-picture shows the controller again, fully visible.
        a.onPictureInPictureModeChanged(false, Configuration())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, a.controllerBinding.root.visibility)
        assertTrue(a.binding.playerView.isControllerFullyVisible)
    }

    @Test
    fun recordingStartsAfterConsentAndStops() {
        val app = RuntimeEnvironment.getApplication()
        // With RECORD_AUDIO already granted, pressing record goes straight to the capture consent
        // activity.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val a = start(movie(), "/play/film").get()
        pump(100)
        a.controllerBinding.recordButton.performClick()
        val consent = shadowOf(a).nextStartedActivityForResult
        // A RESULT_OK consent starts ScreenRecordingService with START_RECORDING and a
        // RecordingConfig that carries the result code.
        shadowOf(a).receiveResult(consent.intent, Activity.RESULT_OK, Intent("consent"))
        val startIntent = shadowOf(app).nextStartedService
        assertEquals("START_RECORDING", startIntent.action)
        val config = startIntent.getParcelableExtra("KEY_RECORDING_CONFIG", RecordingConfig::class.java)!!
        assertEquals(Activity.RESULT_OK, config.resultCode)
        assertTrue(a.isRecording)
        a.controllerBinding.recordButton.performClick()
        assertEquals("STOP_RECORDING", shadowOf(app).nextStartedService.action)
        assertFalse(a.isRecording)
        // A recording that the service ends by itself resets the button too; one still running
        // when the player closes is stopped.
        ScreenRecordingService.recordingState.value = true
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(a.isRecording)
        ScreenRecordingService.recordingState.value = false
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(a.isRecording)
        ScreenRecordingService.recordingState.value = true
        shadowOf(Looper.getMainLooper()).idle()
        // controllers.last() is this test's activity, and destroying it while a recording runs
        // sends STOP_RECORDING.
        controllers.last().pause().stop().destroy()
        assertEquals("STOP_RECORDING", shadowOf(app).nextStartedService.action)
        // recordingState is shared across the process, so it is reset before the next test.
        ScreenRecordingService.recordingState.value = false
    }

    @Test
    fun castsToAChromecastAndToATv() {
        val a = start(movie(), "/play/film").get()
        pumpUntil("playback") { mediaPath(a) != null }
        // The Chromecast is reached at /cast and the TV at /dlna, so their requests can be read
        // back from the list.
        App.castContext.addDevice(CastDevice("Chromecast", server.url("/cast").toString()))
        DiscoveryManager.getInstance().addDevice(ConnectableDevice("TV", server.url("/dlna").toString(), true))
        pump(100)
        a.controllerBinding.castLayout.performClick()
        // The first picker row is the Chromecast and the second is the TV.
        dialogPick(0)
        assertEquals(GoogleCastTarget, a.castTarget)
        // A Cast session sends two requests: a LOAD with the media, then an EDIT_TRACKS_INFO for
        // the subtitle style.
        pumpUntil("style") { requests.count { it.path == "/cast" } == 2 }
        val (load, style) = requests.filter { it.path == "/cast" }.map { JSONObject(it.body.readUtf8()) }
        assertEquals("LOAD", load.getString("type"))
        assertEquals("CC1AD845", load.getString("appId"))
        assertEquals(server.url("/m720.mp4").toString(), load.getJSONObject("media").getString("contentId"))
        assertEquals("Film \u0641\u06cc\u0644\u0645", load.getJSONObject("media").getJSONObject("metadata").getString("title"))
        // The first text track is the movie's Persian WebVTT file.
        assertEquals(server.url("/fa.vtt").toString(), load.getJSONObject("media").getJSONArray("tracks").getJSONObject(0).getString("trackContentId"))
        assertEquals("EDIT_TRACKS_INFO", style.getString("type"))
        // While the video plays on the Chromecast the phone's player is paused.
        assertFalse(a.player!!.playWhenReady)
        // When the Cast session ends the phone plays on.
        MediaRouter.getInstance(a).unselect(MediaRouter.UNSELECT_REASON_STOPPED)
        pump(100)
        assertEquals(null, a.castTarget)
        assertTrue(a.player!!.playWhenReady)

        a.controllerBinding.castLayout.performClick()
        dialogPick(1)
        pumpUntil("tv") { requests.count { it.path == "/dlna" } == 2 }
        // The TV gets SetAVTransportURI, carrying the media URL and the subtitle URL, followed by
        // Play.
        val (setUri, play) = requests.filter { it.path == "/dlna" }
        val soap = setUri.body.readUtf8()
        assertTrue(setUri.getHeader("SOAPACTION")!!.endsWith("#SetAVTransportURI\""))
        assertTrue(soap.contains("<CurrentURI>${server.url("/m720.mp4")}</CurrentURI>"))
        assertTrue(soap.contains(server.url("/fa.vtt").toString()))
        assertTrue(play.getHeader("SOAPACTION")!!.endsWith("#Play\""))
        // Casting to the TV pauses the phone's player as well.
        pumpUntil("phone paused") { !a.player!!.playWhenReady }
    }
}
