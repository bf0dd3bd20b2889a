/*
 * Plays a movie, trailer or series episode full screen and can hand the same link to Google Cast
 * or Connect SDK devices. onCreate builds the list of links: one trailer link, the movie links, or
 * the links of one episode from selectEpisode. It narrows that list to currentLink with
 * selectQualityLink and the RESTORE_QUALITY extra, builds an ExoPlayer that reads through a disk
 * cache over OkHttp, and then either shows an ad or calls startPlayback at once. finishAd,
 * playNextEpisode and the resume path all load media through startPlayback with currentLink and a
 * position in milliseconds. Handlers, runnables and listeners share the activity's fields as
 * state, and the lifecycle methods remove them again. releasePlayer saves watch progress before it
 * tears the player down.
 */
package pro.lanreria.android.ui

import ads.AdsLoader
import ads.AdsRepository
import android.app.PictureInPictureParams
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Typeface
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.media.projection.MediaProjectionConfig
import android.media.projection.MediaProjectionManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.util.Rational
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.CaptionStyleCompat
import androidx.media3.ui.PlayerView
import binding.ActivityVideoPlayerBinding
import cache.CacheListener
import castmedia.RemoteClientCallback
import com.bumptech.glide.Glide
import com.connectsdk.core.MediaInfo
import com.connectsdk.core.SubtitleInfo
import com.connectsdk.discovery.DiscoveryManager
import com.connectsdk.service.capability.MediaPlayer
import com.google.android.gms.cast.MediaInfo as CastMediaInfo
import com.google.android.gms.cast.MediaLoadRequestData
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.MediaTrack
import com.google.android.gms.cast.TextTrackStyle
import com.google.android.gms.cast.framework.CastSession
import com.google.android.material.slider.Slider
import common.PlayerBackCallback
import common.SettingsObserver
import connectivity.NetworkRequestProvider
import controller.ControllerVisibilityHandler
import databinding.PlayerControllerBinding
import device.CastTarget
import device.ConnectSdkTarget
import device.GoogleCastTarget
import gesture.PlayerTouchListener
import http.HttpClientFactory
import io.github.anilbeesetti.nextlib.media3ext.ffdecoder.NextRenderersFactory
import java.util.Formatter
import java.util.Locale
import kotlin.math.ceil
import kotlin.math.max
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import network.NetworkStateCallback
import pro.lanreria.android.App
import pro.lanreria.android.data.SettingsPreferencesKt.DEFAULT_PLAYER_SIZE
import pro.lanreria.android.data.SettingsPreferencesKt.DEFAULT_SUBTITLE_BG
import pro.lanreria.android.data.SettingsPreferencesKt.DEFAULT_SUBTITLE_COLOR
import pro.lanreria.android.data.SettingsPreferencesKt.DEFAULT_SUBTITLE_FONT
import pro.lanreria.android.data.SettingsPreferencesKt.DEFAULT_SUBTITLE_SIZE
import pro.lanreria.android.data.SettingsPreferencesKt.BRIGHTNESS
import pro.lanreria.android.data.SettingsPreferencesKt.KEY_PLAYER_SIZE
import pro.lanreria.android.data.SettingsPreferencesKt.KEY_SUBTITLE_BG
import pro.lanreria.android.data.SettingsPreferencesKt.KEY_SUBTITLE_COLOR
import pro.lanreria.android.data.SettingsPreferencesKt.KEY_SUBTITLE_FONT
import pro.lanreria.android.data.SettingsPreferencesKt.KEY_SUBTITLE_LANG
import pro.lanreria.android.data.SettingsPreferencesKt.KEY_SUBTITLE_SIZE
import pro.lanreria.android.data.FontInitializer
import pro.lanreria.android.data.Item
import pro.lanreria.android.data.PlayerTheme
import pro.lanreria.android.data.SettingsPreferencesKt.SUBTITLE_LANG_FA
import pro.lanreria.android.data.SettingsPreferencesKt.SUBTITLE_LANG_OFF
import pro.lanreria.android.data.SeriesLink
import pro.lanreria.android.data.SettingsPreferences
import pro.lanreria.android.data.SubtitleSize
import pro.lanreria.android.data.TopLink
import pro.lanreria.android.record.ScreenRecordingService
import state.PlaybackStateStore
import videoplayer.ActivityResultHandler
import videoplayer.BaseActivity
import videoplayer.CastLoadResultCallback
import videoplayer.CastSessionListener
import videoplayer.DeviceLaunchListener
import videoplayer.EpisodeChoiceJob
import videoplayer.EpisodeSheet
import videoplayer.PlaybackSnapshot
import videoplayer.PlayerCallback
import videoplayer.PlayerClickListener
import videoplayer.PlayerEventListener
import videoplayer.PlayerLazyInitializer
import videoplayer.PlayerTask
import videoplayer.PlayerUiTask
import videoplayer.PlayerViewModel
import videoplayer.PreferenceChangeListener
import videoplayer.QualitySheet
import videoplayer.RecordingStateJob
import videoplayer.SavePlayTimeJob
import videoplayer.SubtitleSheet

/**
 * onValueChange tells the brightness and volume sliders apart by view id, so this listener serves
 * both.
 */
class VideoPlayerActivity : BaseActivity(), Slider.OnChangeListener {

    var isSeeking: Boolean = false
    /**
     * Milliseconds. startPlayback receives this value when an ad finishes, so it must be set
     * before the ad path starts.
     */
    var startPosition: Long = 0L
    var isScrubbing: Boolean = false
    var isRecording: Boolean = false
    /**
     * finishAd and playNextEpisode dereference this with !!, so a link must be chosen before
     * either runs.
     */
    var currentLink: TopLink? = null
    /**
     * Set only when App.currentItem is non-null; releasePlayer and saveWatchProgress check
     * isInitialized before they read it.
     */
    lateinit var item: Item
    var subtitleLanguage: String? = null
    var isPlayerStarted: Boolean = false
    var castTarget: CastTarget? = null
    var isSkipIntroShowing: Boolean = false
    var isLocked: Boolean = false
    /**
     * Released and set to null by releaseCastResources, which both onStop and onDestroy call.
     */
    var multicastLock: WifiManager.MulticastLock? = null
    lateinit var audioManager: AudioManager
    lateinit var settings: SettingsPreferences
    var touchDownX: Float = 0f
    var touchDownY: Float = 0f
    var startVolume: Float = 0f
    var startBrightness: Float = 0f
    var gestureDeltaX: Float = 0f
    var gestureDeltaY: Float = 0f
    var isSwiping: Boolean = false
    var lastTapTime: Long = 0L
    lateinit var connectivityManager: ConnectivityManager
    lateinit var settingsObserver: SettingsObserver
    var initialVolume: Int = 0
    var initialBrightnessLevel: Int = 0
    /**
     * Divisor in updateVolumeText and the upper bound of the volume slider; onCreate sets it from
     * the STREAM_MUSIC maximum.
     */
    var maxVolume: Int = 0
    /**
     * True when WEB_URL carries a "trailer" query parameter. Trailers skip ads, saved positions,
     * subtitles and progress saving.
     */
    var isTrailer: Boolean = false
    /**
     * Set together with currentEpisode by selectEpisode; movies and trailers leave both at 0.
     */
    var currentSeason: Int = 0
    var currentEpisode: Int = 0
    lateinit var binding: ActivityVideoPlayerBinding
    /**
     * The highest episode number in the selected season; selectEpisode recomputes it and uses it
     * to hide the next-episode button on the final episode.
     */
    var lastEpisodeNumber: Int = 0
    var player: ExoPlayer? = null
    var lastSeasonNumber: Int = 0
    /**
     * Only releasePlayer stops and releases this, after it has handled the main player.
     */
    var previousPlayer: ExoPlayer? = null
    var isSwitchingSource: Boolean = false
    /**
     * The subtitle style built by setupSubtitles, held for cast receivers.
     */
    var textTrackStyle: TextTrackStyle? = null
    var isAdPlaying: Boolean = false
    lateinit var sharedPreferenceChangeListener: PreferenceChangeListener
    var isAdSkippable: Boolean = false
    lateinit var controllerBinding: PlayerControllerBinding
    var qualitySheet: QualitySheet? = null
    var subtitleSheet: SubtitleSheet? = null
    var episodeSheet: EpisodeSheet? = null
    var isBuffering: Boolean = false

    /**
     * The countdown starts at 7, which matches this delay in whole seconds.
     */
    val adSkipDelayMs: Long = 7000L
    var adCountdown: Int = 7
    /**
     * Posted on adHandler together with adTimeoutRunnable; finishAd and onDestroy remove both.
     */
    val adCountdownRunnable = PlayerTask(this, 0)
    val adHandler = Handler(Looper.getMainLooper())
    val adTimeoutRunnable = PlayerUiTask(this, 1)
    /**
     * -1 means no restore. Any other value from the RESTORE_POSITION extra becomes the start
     * position directly and skips the ad.
     */
    var restorePosition: Long = -1L
    /**
     * Lazy, so the system service is looked up only on the first recording attempt.
     */
    val mediaProjectionManager = lazy(PlayerLazyInitializer(this, 0))
    val screenCaptureLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        ActivityResultHandler(this, 0)
    )
    var links: List<TopLink> = emptyList()
    /**
     * startPlayback clears and refills this for each link, with the subtitle track under id 1.
     */
    val mediaTracks = ArrayList<MediaTrack>()
    val audioFocusRequest = lazy(PlayerLazyInitializer(this, 1))
    val sessionManagerListener = CastSessionListener(0, this)
    /**
     * The item title with Arabic-script runs removed; it is used for the title text in the
     * controller.
     */
    var cleanTitle: String = ""
    val viewModel: PlayerViewModel by viewModels()
    val networkHandler = Handler(Looper.getMainLooper())
    val networkRetryRunnable = PlayerTask(this, 3)
    val networkRequest = lazy(NetworkRequestProvider(3))
    val networkCallback = NetworkStateCallback(1, this)
    /**
     * onCreate overwrites this default from settings, and startPlayback forces it to FIT in some
     * cases.
     */
    var resizeMode: Int = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
    /**
     * selectEpisode adds every season link on each call; as a HashSet it keeps one entry per equal
     * link.
     */
    val seenSeasons = HashSet<SeriesLink>()
    /**
     * Without an override, the system brightness applies
     * until the user changes it.
     */
    var brightness: Float = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
    var playbackSpeed: Float = 1.0f
    /**
     * Starts true; onDestroy sets it true again after releasePlayer.
     */
    var isReleased: Boolean = true
    val controllerHandler = Handler(Looper.getMainLooper())
    val hideControllerRunnable = PlayerUiTask(this, 2)
    val positionHandler = Handler(Looper.getMainLooper())
    val formatBuilder = StringBuilder()
    /**
     * Writes into formatBuilder with the default locale, so the builder holds the formatted text
     * after each call.
     */
    val formatter = Formatter(formatBuilder, Locale.getDefault())
    val positionUpdater = PlayerTask(this, 4)
    var subtitleIsShown: Boolean = true
    /**
     * selectEpisode clears this, so its entries are tracked per selected episode.
     */
    val handledEvents = LinkedHashSet<Any>()
    val skipHandler = Handler(Looper.getMainLooper())
    val hideSkipButtonRunnable = PlayerTask(this, 2)
    val nextEpisodeHandler = Handler(Looper.getMainLooper())
    val nextEpisodeRunnable = PlayerTask(this, 1)
    val settingsLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        ActivityResultHandler(this, 1)
    )

    companion object {
        // Returns true only when the active network exists and reports both INTERNET and
        // VALIDATED. A missing network or missing capabilities gives false.
        fun isOnline(activity: VideoPlayerActivity): Boolean {
            val manager = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork = manager.activeNetwork
            if (activeNetwork != null) {
                val capabilities = manager.getNetworkCapabilities(activeNetwork)
                if (capabilities != null &&
                    capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                    capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
                ) {
                    return true
                }
            }
            return false
        }

        // Reads the current session from the shared cast context; it is null when no cast session
        // is active.
        fun getCastSession(): CastSession? {
            return App.castContext.sessionManager.currentCastSession
        }
    }

    fun updateVolumeText(volume: Float) {
        // The percentage is rounded up from the stream index. For example, volume 7 with maxVolume
        // 15 gives 700 / 15 = 46.67, which ceil turns into "47%".
        var text = ceil(volume * 100 / maxVolume).toInt().toString() + "%"
        // Convert Arabic-Indic digits to ASCII digits
        for (i in 0 until 10) {
            text = text.replace("\u0660\u0661\u0662\u0663\u0664\u0665\u0666\u0667\u0668\u0669"[i], "0123456789"[i])
        }
        controllerBinding.volumeLayout.volumeText.text = text
    }

    fun finishAd() {
        // Both ad runnables are removed first, so no countdown or timeout fires once playback has
        // begun.
        adHandler.removeCallbacks(adCountdownRunnable)
        adHandler.removeCallbacks(adTimeoutRunnable)
        isAdPlaying = false
        isAdSkippable = false
        binding.adLinkButton.visibility = View.GONE
        binding.adSkipButton.visibility = View.GONE
        showController(true)
        // Plays the chosen link from the position computed in onCreate; currentLink must be
        // non-null here.
        startPlayback(currentLink!!, startPosition)
    }

    fun releaseCastResources() {
        try {
            // Discovery is stopped first. A failure is only logged, so the multicast lock below is
            // still released.
            DiscoveryManager.getInstance().stop()
        } catch (ex: Exception) {
            Log.d("DISCOVERY", "STOP: ${ex.message}")
        }
        try {
            val lock = multicastLock
            if (lock != null && lock.isHeld) {
                lock.release()
            }
        } catch (ex: Exception) {
        }
        // Cleared even if release threw, so a later call finds no lock to release.
        multicastLock = null
    }

    fun stopRecording() {
        Log.d("DARIUS", "stopRecording1")
        val intent = Intent(applicationContext, ScreenRecordingService::class.java)
        intent.action = "STOP_RECORDING"
        // Sends STOP_RECORDING to the recording service as a foreground-service start. The flag is
        // cleared at once, without waiting for the service.
        startForegroundService(intent)
        isRecording = false
        updateRecordingIcon()
    }

    fun toggleLock() {
        val wasLocked = isLocked
        isLocked = !wasLocked
        // Locking hides the controls, and the unlock button is visible only while locked. The
        // first line reads the old state and the second the new one, so the two views always end
        // up opposite.
        controllerBinding.controlsGroup.visibility = if (!wasLocked) View.GONE else View.VISIBLE
        controllerBinding.unlockButton.visibility = if (!isLocked) View.GONE else View.VISIBLE
    }

    fun toggleScreenRecording() {
        // Recording is handled only on API 26 and above; on older versions the call does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (isRecording) {
                stopRecording()
            } else {
                val manager = mediaProjectionManager.value as MediaProjectionManager
                // On API 34 and above, the consent intent is built with a config for the default
                // display; older versions use the plain capture intent.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    val config = MediaProjectionConfig.createConfigForDefaultDisplay()
                    screenCaptureLauncher.launch(manager.createScreenCaptureIntent(config))
                } else {
                    screenCaptureLauncher.launch(manager.createScreenCaptureIntent())
                }
            }
            updateRecordingIcon()
        }
    }

    fun updateRecordingIcon() {
        // Glide refuses a destroyed activity; onDestroy stops a running recording through here.
        if (isDestroyed) return
        Glide.with(this)
            .load(if (isRecording) 2131231297 else 2131231283)
            .into(controllerBinding.recordButton)
    }

    fun selectEpisode(season: Int, episode: Int) {
        // Cleared first, so tracking starts fresh for the new episode.
        handledEvents.clear()
        currentSeason = season
        currentEpisode = episode
        val allLinks = ArrayList<TopLink>()
        // Seasons are sorted by number, so last() is the highest season. The list must be non-null
        // and non-empty, or !! or last() throws.
        val seriesLinks = item.links.seriesLinks!!.sortedBy { it.seasonNumber }
        lastSeasonNumber = seriesLinks.last().seasonNumber
        for (seasonLink in seriesLinks) {
            seenSeasons.add(seasonLink)
            if (seasonLink.seasonNumber == season) {
                lastEpisodeNumber = 0
                // Scans every episode of the chosen season to find the highest episode number, and
                // collects every link whose number equals the requested episode, one per quality
                // or type. For example, selecting (2, 3) when season 2 has episodes 1 to 8 and two
                // links for episode 3 gives two links and lastEpisodeNumber 8.
                for (episodeLink in seasonLink.items) {
                    lastEpisodeNumber = max(lastEpisodeNumber, episodeLink.episodeNumber)
                    if (episodeLink.episodeNumber == episode) {
                        // Copies the season's name, quality and type onto the episode link object
                        // itself, so selectQualityLink can match on them.
                        episodeLink.season = seasonLink.name
                        episodeLink.quality = seasonLink.quality
                        episodeLink.type = seasonLink.type
                        allLinks.add(episodeLink)
                    }
                }
            }
        }
        links = allLinks
        // When no link matched, links is empty and selectQualityLink falls through to
        // links.first(), which throws on an empty list.
        currentLink = selectQualityLink()

        Log.d("DARIUS", links.toString())
        Log.d("DARIUS", "Last EP: $lastEpisodeNumber")

        // The previous button depends only on the episode number, so episode 1 of any season hides
        // it. The next button hides only on the final episode of the highest season.
        controllerBinding.previousEpisodeButton.visibility = if (episode <= 1) View.GONE else View.VISIBLE
        controllerBinding.nextEpisodeButton.visibility =
            if (currentSeason == lastSeasonNumber && currentEpisode == lastEpisodeNumber) View.GONE else View.VISIBLE
        controllerBinding.titleText.text = cleanTitle
        // The escaped text is followed by the season and episode numbers.
        controllerBinding.episodeText.text = "\u0641\u0635\u0644 $season - \u0642\u0633\u0645\u062a $episode"
    }

    override fun onValueChange(slider: Slider, value: Float, fromUser: Boolean) {
        when (slider.id) {
            // Brightness slider: a value of 0 to 100 is scaled to the 0 to 1 window brightness.
            // For example, 65 gives 0.65. The level is applied to the window and saved under
            // BRIGHTNESS.
            2131362559 -> {
                val level = value / 100
                brightness = level.coerceIn(0f, 1f)
                Log.d("DARIUS", "SET BRIGHTNESS: $level")
                val attributes = window.attributes
                attributes.screenBrightness = brightness
                window.attributes = attributes
                settings.setFloat(BRIGHTNESS, brightness)
                controllerBinding.brightnessLayout.root.findViewById<TextView>(2131362694).text = "${value.toInt()}%"
            }
            // Volume slider: the value is a stream index, because onCreate sets the slider range
            // to 0..maxVolume. Flags 0 shows no system volume UI. fromUser is not checked, so
            // programmatic changes also set the volume.
            2131362563 -> {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, value.toInt(), 0)
                updateVolumeText(value)
            }
        }
    }

    fun setupSubtitles() {
        val subtitleSize = settings.getString(KEY_SUBTITLE_SIZE, DEFAULT_SUBTITLE_SIZE)!!
        val subtitleColor = settings.getInt(KEY_SUBTITLE_COLOR, DEFAULT_SUBTITLE_COLOR)
        val subtitleBg = settings.getInt(KEY_SUBTITLE_BG, DEFAULT_SUBTITLE_BG)
        val subtitleFont = settings.getString(KEY_SUBTITLE_FONT, DEFAULT_SUBTITLE_FONT)
        // Choosing a font also switches App.playerTheme to match, and only assigns it when it
        // differs. Any other font name uses the default typeface.
        val typeface = when {
            subtitleFont == "VAZIR" -> {
                if (App.playerTheme.value != PlayerTheme.VAZIR) {
                    App.playerTheme.value = PlayerTheme.VAZIR
                }
                FontInitializer.vazir
            }
            subtitleFont == "IRAN_YEKAN" -> {
                if (App.playerTheme.value != PlayerTheme.IRAN_YEKAN) {
                    App.playerTheme.value = PlayerTheme.IRAN_YEKAN
                }
                FontInitializer.iranyekan
            }
            else -> Typeface.DEFAULT
        }

        val subtitleLang = settings.getString(KEY_SUBTITLE_LANG, SUBTITLE_LANG_FA)
        // With subtitles off, the language is stored as empty and the text track type is disabled
        // below.
        subtitleLanguage = if (subtitleLang != SUBTITLE_LANG_OFF) subtitleLang!! else ""
        subtitleIsShown = subtitleLang != SUBTITLE_LANG_OFF
        controllerBinding.subtitleButton.isSelected = subtitleIsShown

        Log.d("DARIUS", "Settings updated! subtitleIsShown=$subtitleIsShown")

        // On the first call from onCreate no player exists yet, so only the styles are prepared.
        // Later calls also update track selection on the live player.
        player?.let { player ->
            val builder = player.trackSelectionParameters.buildUpon()
            builder.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, !subtitleIsShown)
            if (subtitleIsShown) {
                builder.setPreferredTextLanguage(subtitleLang)
            }
            player.trackSelectionParameters = builder.build()
        }
        // The player view's own subtitle view is hidden; binding.subtitleView draws the text with
        // the style built here.
        binding.playerView.subtitleView?.visibility = View.GONE

        val subtitleView = binding.subtitleView
        val style = CaptionStyleCompat(
            subtitleColor,
            subtitleBg,
            0,
            CaptionStyleCompat.EDGE_TYPE_OUTLINE,
            Color.BLACK,
            typeface
        )
        val castStyle = TextTrackStyle().apply {
            foregroundColor = subtitleColor
            backgroundColor = subtitleBg
            windowColor = 0
            edgeType = TextTrackStyle.EDGE_TYPE_OUTLINE
            edgeColor = Color.BLACK
            // Any font other than VAZIR, including the default, maps to "yekan" on the cast side.
            fontFamily = if (subtitleFont == "VAZIR") "vazir" else "yekan"
        }
        // first throws if the saved size name matches no SubtitleSize entry. The cast font scale
        // is the size over 20; for example, a dimen of 24 gives 1.2.
        val size = SubtitleSize.entries.first { it.name == subtitleSize }
        castStyle.fontScale = size.dimen / 20.0f
        castStyle.fontStyle = TextTrackStyle.FONT_STYLE_NORMAL
        textTrackStyle = castStyle
        subtitleView.setStyle(style)

        subtitleView.setFixedTextSize(TypedValue.COMPLEX_UNIT_SP, size.dimen.toFloat())
        // Embedded styles and font sizes are ignored, so the user's colors, font and fixed size
        // always win over styling inside the subtitle file.
        subtitleView.setApplyEmbeddedStyles(false)
        subtitleView.setApplyEmbeddedFontSizes(false)
        binding.playerView.setControllerVisibilityListener(ControllerVisibilityHandler(7, this, subtitleView))
    }

    fun enterPictureInPicture() {
        // Enters picture-in-picture only on API 26 and above, when not already in it, when the
        // window has focus and while the player is playing. The aspect ratio is fixed at 16:9, and
        // a refusal is only logged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !isInPictureInPictureMode && hasWindowFocus()) {
            val player = player
            if (player != null && player.isPlaying) {
                try {
                    val rational = Rational(16, 9)
                    enterPictureInPictureMode(PictureInPictureParams.Builder().setAspectRatio(rational).build())
                } catch (e: Exception) {
                    Log.e("DARIUS", "enterPip failed", e)
                }
            }
        }
    }

    fun getSavedPosition(): Long {
        // Returns seconds, and callers multiply by 1000. A position is used only when
        // App.launchUrl has a "time" query parameter and this is not a trailer.
        if (Uri.parse(App.launchUrl).queryParameterNames.toSet().contains("time") && !isTrailer) {
            val time: Double
            if (item.isMovie) {
                // Saved play times are keyed by the item id as a string. Values are truncated, so
                // 754.9 gives 754 and a caller gets 754000 ms.
                val playTime = App.playTimes[item.id.toString()] ?: return 0L
                time = playTime.time
            } else {
                if (!item.isSerie) {
                    return 0L
                }
                val playTime = App.playTimes[item.id.toString()]
                // For a series, the saved time counts only when it belongs to the current season
                // and episode; otherwise playback starts at 0.
                if (playTime == null || playTime.episode != currentEpisode || playTime.season != currentSeason) {
                    return 0L
                }
                time = playTime.time
            }
            return time.toLong()
        }
        return 0L
    }

    fun getNextEpisode(): Pair<Int, Int>? {
        // first throws if currentSeason is not among the series links.
        val seasons = item.links.seriesLinks!!.sortedBy { it.seasonNumber }
        val season = seasons.first { it.seasonNumber == currentSeason }
        // Takes the next higher episode number in the season, so gaps are skipped. For example,
        // current 3 with items [1, 2, 5] gives (1, 5).
        val nextInSeason = season.items.sortedBy { it.episodeNumber }.firstOrNull { it.episodeNumber > currentEpisode }
        if (nextInSeason != null) {
            return Pair(currentSeason, nextInSeason.episodeNumber)
        }
        // After the season's final episode, moves to the lowest episode of the next higher season.
        // It returns null when there is no later season, or when that season has no items.
        val nextSeason = seasons.firstOrNull { it.seasonNumber > currentSeason } ?: return null
        val firstEpisode = nextSeason.items.minByOrNull { it.episodeNumber } ?: return null
        Log.d("DARIUS", "getNextEpisode ${nextSeason.seasonNumber}, ${firstEpisode.episodeNumber}")
        return Pair(nextSeason.seasonNumber, firstEpisode.episodeNumber)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered with the activity as lifecycle owner, so the callback goes away with the
        // activity.
        onBackPressedDispatcher.addCallback(this, PlayerBackCallback(this, 1))

        binding = ActivityVideoPlayerBinding.inflate(layoutInflater)
        // The controller binding wraps a layout found inside playerView by id, so playerView must
        // be inflated first.
        controllerBinding = PlayerControllerBinding.bind(binding.playerView.findViewById(2131362135))
        setContentView(binding.root)
        // Forces sensor landscape, draws edge to edge, hides the system bars until a swipe, and
        // extends into the display cutout on API 28 and above.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        WindowCompat.setDecorFitsSystemWindows(window, false)
        val insetsController = WindowInsetsControllerCompat(window, binding.root)
        insetsController.hide(WindowInsetsCompat.Type.systemBars())
        insetsController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window.attributes.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
        binding.loadingLayout.visibility = if (player == null) View.VISIBLE else View.INVISIBLE
        // Runs before the player exists, so here it only builds the subtitle and cast styles.
        setupSubtitles()
        sharedPreferenceChangeListener = PreferenceChangeListener(1, this)
        settings.register(sharedPreferenceChangeListener)

        // With no current item, everything below is skipped, including player creation and the
        // settings observer.
        val selectedItem = App.currentItem ?: return
        item = selectedItem
        restorePosition = intent.getLongExtra("RESTORE_POSITION", -1L)

        // Strip Arabic-script characters and collapse whitespace
        cleanTitle = item.title
            .replace(Regex("[\\u0600-\\u06FF\\u0750-\\u077F\\uFB50-\\uFDFF\\uFE70-\\uFEFF]+"), "")
            .replace(Regex("\\s+"), " ")
            .trim()

        Log.d("DARIUS", "PostId = ${item.id}")

        // WEB_URL is required; !! throws when the extra is absent.
        val uri = Uri.parse(intent.getStringExtra("WEB_URL")!!)
        binding.adLinkButton.setOnClickListener(PlayerClickListener(this, 0))

        resizeMode = settings.getInt(KEY_PLAYER_SIZE, DEFAULT_PLAYER_SIZE)
        // The resize icon shows one drawable for FIT and another for every other mode.
        controllerBinding.resizeButton.setImageResource(if (resizeMode == AspectRatioFrameLayout.RESIZE_MODE_FIT) 2131231135 else 2131231143)
        controllerBinding.speedText.setOnClickListener(PlayerClickListener(this, 11))

        // The position updater is posted once here; onDestroy removes it.
        positionHandler.post(positionUpdater)
        // Runs in lifecycleScope, so the job is cancelled when the activity is destroyed.
        lifecycleScope.launch(block = EpisodeChoiceJob(this, null))

        binding.skipButton.setOnClickListener(PlayerClickListener(this, 14))
        controllerBinding.subtitleButton.setOnClickListener(PlayerClickListener(this, 15))
        controllerBinding.lockButton.setOnClickListener(PlayerClickListener(this, 16))
        controllerBinding.castLayout.setOnClickListener(PlayerClickListener(this, 17))
        controllerBinding.recordButton.setOnClickListener(PlayerClickListener(this, 18))
        controllerBinding.settingsButton.setOnClickListener(PlayerClickListener(this, 19))
        controllerBinding.episodeListButton.setOnClickListener(PlayerClickListener(this, 20))
        controllerBinding.nextEpisodeButton.setOnClickListener(PlayerClickListener(this, 21))
        controllerBinding.previousEpisodeButton.setOnClickListener(PlayerClickListener(this, 1))
        controllerBinding.audioTrackButton.setOnClickListener(PlayerClickListener(this, 2))
        controllerBinding.playlistButton.setOnClickListener(PlayerClickListener(this, 3))
        controllerBinding.playPauseButton.setOnClickListener(PlayerClickListener(this, 4))
        controllerBinding.playbackSpeedButton.setOnClickListener(PlayerClickListener(this, 5))
        controllerBinding.backButton.setOnClickListener(PlayerClickListener(this, 6))
        controllerBinding.rewindButton.setOnClickListener(PlayerClickListener(this, 7))
        controllerBinding.pipButton.visibility = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) View.VISIBLE else View.GONE
        controllerBinding.pipButton.setOnClickListener(PlayerClickListener(this, 8))
        controllerBinding.resizeButton.setOnClickListener(PlayerClickListener(this, 9))
        controllerBinding.forwardButton.setOnClickListener(PlayerClickListener(this, 10))
        controllerBinding.unlockButton.setOnClickListener(PlayerClickListener(this, 12))
        controllerBinding.qualityLayout.setOnClickListener(PlayerClickListener(this, 13))

        // A saved season and episode are used only when both are above 0; the default is -1.
        val savedSeason = intent.getIntExtra("RESTORE_SEASON", -1)
        val savedEpisode = intent.getIntExtra("RESTORE_EPISODE", -1)

        isTrailer = uri.queryParameterNames.contains("trailer")
        if (isTrailer) {
            controllerBinding.titleText.text = cleanTitle
            links = listOf(TopLink.Trailer(item.trailer))
            currentLink = selectQualityLink()
        } else if (item.isMovie) {
            controllerBinding.titleText.text = cleanTitle
            // Movie links must be non-null, or !! throws.
            links = item.links.moviesLinks!!
            currentLink = selectQualityLink()
            Log.d("DARIUS", "QUALITY:$currentLink")
        } else {
            if (!item.isSerie) {
                throw Exception("Type of item not detected!")
            }
            controllerBinding.nextEpisodeButton.visibility = View.VISIBLE
            controllerBinding.previousEpisodeButton.visibility = View.VISIBLE
            controllerBinding.episodeListButton.visibility = View.VISIBLE
            controllerBinding.episodeText.visibility = View.VISIBLE

            if (savedSeason > 0 && savedEpisode > 0) {
                selectEpisode(savedSeason, savedEpisode)
            } else {
                val pathSegments = uri.pathSegments
                Log.d("DARIUS", "Segments: $pathSegments")
                // Without a saved episode, season and episode come from the last two path segments
                // of WEB_URL. For example, a path ending in /2/5 gives season 2, episode 5. toInt
                // throws on a non-numeric segment.
                val seasonNumber = pathSegments[pathSegments.size - 2].toInt()
                selectEpisode(seasonNumber, pathSegments.last().toInt())
            }
        }

        // Matching tries an exact quality match first, then any link whose quality contains the
        // requested text. It runs once links is built, so it overrides the saved quality that
        // selectQualityLink picked.
        val restoreQuality = intent.getStringExtra("RESTORE_QUALITY")
        if (!restoreQuality.isNullOrEmpty()) {
            val link = links.firstOrNull { it.quality == restoreQuality }
                ?: links.firstOrNull { it.quality?.contains(restoreQuality) == true }
            if (link != null) {
                currentLink = link
            }
        }

        // Any restore position other than -1, including 0, counts as a resume and bypasses the ad.
        val shouldResume = restorePosition != -1L

        // The player is built only when links exist.
        if (links.isNotEmpty()) {
            // Sets 30 s minimum and 90 s maximum buffer, 2.5 s buffered before playback starts and
            // 5 s after a rebuffer. It keeps 30 s of back buffer from a keyframe, and lets time
            // thresholds win over the byte target.
            val loadControl = DefaultLoadControl.Builder()
                .setBufferDurationsMs(30000, 90000, 2500, 5000)
                .setBackBuffer(30000, true)
                .setPrioritizeTimeOverSizeThresholds(true)
                .setTargetBufferBytes(144179200)
                .build()

            val upstreamFactory = OkHttpDataSource.Factory(HttpClientFactory.getClient())
            // Reads go through App.simpleCache over OkHttp. The cache is bypassed after a cache
            // error and for requests of unset length.
            val cacheDataSourceFactory = CacheDataSource.Factory()
                .setCache(App.simpleCache)
                .setUpstreamDataSourceFactory(upstreamFactory)
                .setFlags(
                    CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR or
                        CacheDataSource.FLAG_IGNORE_CACHE_FOR_UNSET_LENGTH_REQUESTS
                )
                .setEventListener(CacheListener())

            val audioAttributes = AudioAttributes.Builder()
                .setContentType(C.AUDIO_CONTENT_TYPE_MOVIE)
                .build()

            // Extension renderers are on, with decoder fallback so another decoder is tried when
            // one fails to initialize.
            val renderersFactory = NextRenderersFactory(this)
                .setEnableDecoderFallback(true)
                .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON)
            val trackSelector = DefaultTrackSelector(this)
            val mediaSourceFactory = DefaultMediaSourceFactory(this)
                .setDataSourceFactory(cacheDataSourceFactory)

            val exoPlayer = ExoPlayer.Builder(this)
                .setRenderersFactory(renderersFactory)
                .setTrackSelector(trackSelector)
                .setAudioAttributes(audioAttributes, true)
                .setMediaSourceFactory(mediaSourceFactory)
                .setLoadControl(loadControl)
                .setSeekForwardIncrementMs(5000L)
                .setSeekBackIncrementMs(5000L)
                .build()
            player = exoPlayer
            binding.playerView.player = exoPlayer
            binding.playerView.resizeMode = resizeMode
            player?.addListener(PlayerEventListener(this))

            // Example: with no restore extra and a saved time of 125 s, startPosition becomes
            // 125000 ms. A restore of 90000 is used as is.
            startPosition = if (restorePosition < 0L) getSavedPosition() * 1000 else restorePosition

            if (!shouldResume && !isTrailer) {
                val onAds = PlayerCallback(this, 2)
                val cachedAds = AdsRepository.ads
                // A non-empty cached ad list gives a random ad at once. Otherwise the ads are
                // loaded on a new thread with the same callback, so an empty list also triggers a
                // load.
                if (cachedAds != null && cachedAds.isNotEmpty()) {
                    onAds(cachedAds.random())
                } else {
                    Log.d("DARIUS", "Ads Url: ${AdsRepository.adsUrl}")
                    Thread(AdsLoader(0, this, onAds)).start()
                }
            } else {
                // Resuming plays currentLink straight away; it must be non-null.
                startPlayback(currentLink!!, startPosition)
            }
            // The buffering spinner shows only while playback is requested.
            binding.playerView.setShowBuffering(PlayerView.SHOW_BUFFERING_WHEN_PLAYING)
        }

        try {
            // Sets the volume slider to whole stream indices from 0 to maxVolume. A failure leaves
            // the slider range and maxVolume unchanged.
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
            Log.d("DARIUS", "MAX Volume: $maxVolume")
            controllerBinding.volumeLayout.volumeSlider.valueFrom = 0f
            controllerBinding.volumeLayout.volumeSlider.valueTo = maxVolume.toFloat()
            controllerBinding.volumeLayout.volumeSlider.stepSize = 1f
        } catch (e: Exception) {
        }

        binding.playerView.setOnTouchListener(PlayerTouchListener(1, this))

        settingsObserver = SettingsObserver(this, Handler(Looper.getMainLooper()), PlayerCallback(this, 0))
        // Watches every Settings.System URI and its descendants, delivering changes on the main
        // looper.
        contentResolver.registerContentObserver(Settings.System.CONTENT_URI, true, settingsObserver)

        binding.root.post(PlayerUiTask(this, 0))

        // Observed with the activity as owner, so updates stop with its lifecycle.
        App.playerTheme.observe(this, PlayerCallback(this, 1))
        lifecycleScope.launch(block = RecordingStateJob(this, null))
    }

    override fun onDestroy() {
        // Ad callbacks go first, so none fires into a player that is being released.
        adHandler.removeCallbacks(adCountdownRunnable)
        adHandler.removeCallbacks(adTimeoutRunnable)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && isRecording) {
            // Stops a running recording before teardown, while updateRecordingIcon can still
            // refresh the icon.
            stopRecording()
        }
        skipHandler.removeCallbacks(hideSkipButtonRunnable)
        nextEpisodeHandler.removeCallbacks(nextEpisodeRunnable)
        networkHandler.removeCallbacks(networkRetryRunnable)
        positionHandler.removeCallbacks(positionUpdater)
        // releasePlayer saves watch progress before stopping, so the position is still readable.
        releasePlayer()
        isReleased = true
        // Unset when onCreate stopped early for want of an item.
        if (this::settingsObserver.isInitialized) {
            contentResolver.unregisterContentObserver(settingsObserver)
        }
        settings.unregister(sharedPreferenceChangeListener)
        // Hands orientation back to the system before the activity goes away.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        // Also runs in onStop; a second call finds the lock already null.
        releaseCastResources()
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // onCreate does not run again, so only later reads of intent see the new extras, such as
        // WEB_URL in savePlaybackSnapshot.
        setIntent(intent)
    }

    override fun onPause() {
        // The keep-screen-on flag set in onResume is cleared here, so the screen can time out
        // while the activity is paused.
        window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        super.onPause()
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        // In picture-in-picture, the subtitle and controller overlays are hidden. Entering saves a
        // snapshot, and leaving posts a UI task to the decor view.
        binding.subtitleView.visibility = if (!isInPictureInPictureMode) View.VISIBLE else View.GONE
        controllerBinding.root.visibility = if (!isInPictureInPictureMode) View.VISIBLE else View.GONE
        if (isInPictureInPictureMode) {
            savePlaybackSnapshot()
            return
        }
        window.decorView.post(PlayerUiTask(this, 3))
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
        deviceId: Int
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults, deviceId)
        // A request code of 110 with its first permission granted retries the
        // recording toggle.
        if (requestCode == 110 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            toggleScreenRecording()
        }
    }

    override fun onResume() {
        super.onResume()
        window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onStart() {
        super.onStart()
        // Paired with onStop, which unregisters the network callback and removes the session
        // listener.
        connectivityManager.registerNetworkCallback(networkRequest.value as NetworkRequest, networkCallback)
        App.castContext.sessionManager.addSessionManagerListener(sessionManagerListener, CastSession::class.java)
    }

    override fun onStop() {
        // A finishing activity releases the player here. Otherwise playback pauses, except in
        // picture-in-picture, where it keeps playing.
        if (isFinishing) {
            releasePlayer()
        } else if (!isInPictureInPictureMode) {
            player?.pause()
        }
        Log.d("DARIUS", "onStop \u2013 isFinishing=$isFinishing, isInPip=$isInPictureInPictureMode")
        connectivityManager.unregisterNetworkCallback(networkCallback)
        App.castContext.sessionManager.removeSessionManagerListener(sessionManagerListener, CastSession::class.java)
        releaseCastResources()
        super.onStop()
    }

    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        // When the user leaves while the player is playing, the snapshot is saved first and then
        // picture-in-picture is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !isInPictureInPictureMode) {
            val player = player
            if (player != null && player.isPlaying) {
                savePlaybackSnapshot()
                enterPictureInPicture()
            }
        }
    }

    fun selectQualityLink(): TopLink {
        val savedQuality = settings.getString("SELECTED_QUALITY")
        val savedType = settings.getString("SELECTED_LINK_TYPE")
        Log.d("DARIUS", "getSelectedQuality \u2192 savedQuality='$savedQuality', savedType='$savedType'")
        links.forEachIndexed { i, link ->
            Log.d("DARIUS", "  [$i] quality='${link.quality}', type='${link.type}'")
        }

        // Tries, in order: saved quality and type together, saved quality alone, a resolution
        // token with the saved type, the resolution token alone, then the first link. Type is
        // compared without case. An empty links throws at first().
        if (!savedQuality.isNullOrEmpty() && !savedType.isNullOrEmpty()) {
            val exact = links.firstOrNull { it.quality == savedQuality && it.type.equals(savedType, ignoreCase = true) }
            if (exact != null) {
                Log.d("DARIUS", "Matched by exact quality + type")
                return exact
            }
        }

        if (!savedQuality.isNullOrEmpty()) {
            val qualityOnly = links.firstOrNull { it.quality == savedQuality }
            if (qualityOnly != null) {
                Log.d("DARIUS", "Matched by exact quality only")
                return qualityOnly
            }
        }

        // Last space-separated part of the saved quality that contains a digit, e.g. "720p"
        val resolution = if (savedQuality != null) {
            // Example: "WEB-DL 1080p" gives "1080p". With no saved quality, or no part containing
            // a digit, the token is "720".
            savedQuality.split(" ").lastOrNull { part -> part.any { ch -> ch.isDigit() } } ?: "720"
        } else {
            "720"
        }

        // Matches by substring, so a token of "720" also matches "720p x265".
        val matchesResolution = links.filter { it.quality?.contains(resolution) == true }

        if (!savedType.isNullOrEmpty()) {
            val typeMatch = matchesResolution.firstOrNull { it.type.equals(savedType, ignoreCase = true) }
            if (typeMatch != null) {
                Log.d("DARIUS", "Matched by resolution + type")
                return typeMatch
            }
        }

        val resolutionOnly = matchesResolution.firstOrNull()
        if (resolutionOnly != null) {
            Log.d("DARIUS", "Matched by resolution only")
            return resolutionOnly
        }
        Log.d("DARIUS", "Fallback to first link")
        return links.first()
    }

    fun hideSkipButton() {
        // Clears any running animation before hiding, and resets the flag that tracks whether the
        // skip button is showing.
        binding.skipButton.clearAnimation()
        binding.skipButton.visibility = View.GONE
        isSkipIntroShowing = false
    }

    fun castTo(target: CastTarget) {
        if (target is ConnectSdkTarget) {
            val device = target.device
            val link = currentLink
            if (link != null) {
                val subtitle = link.subtitle
                // The subtitle MIME type is text/vtt when the URL contains ".vtt" anywhere,
                // ignoring case, and text/srt otherwise.
                val mimeType = if (subtitle != null && subtitle.contains(".vtt", ignoreCase = true)) "text/vtt" else "text/srt"
                val subtitleInfo = if (subtitle != null) {
                    SubtitleInfo.Builder(subtitle).setMimeType(mimeType).setLanguage("fa").setLabel("Persian").build()
                } else {
                    null
                }
                val mediaPlayer = device.getCapability(MediaPlayer::class.java)
                val url = link.url
                val builder = MediaInfo.Builder(url, "video/mp4")
                // A series title gets the escaped text with the season and episode numbers; a
                // movie uses the plain title.
                val mediaTitle = if (item.isSerie) {
                    "${item.title} (\u0641\u0635\u0644 $currentSeason - \u0642\u0633\u0645\u062a $currentEpisode)"
                } else {
                    item.title
                }
                val infoBuilder = builder.setTitle(mediaTitle).setDescription("Description")
                val hasCapability = device.hasCapability("MediaPlayer.Subtitle.SRT")
                Log.d("DARIUS", "hasCapability? $hasCapability")
                // The subtitle is attached only when the device reports SRT subtitle support.
                if (subtitleInfo != null && hasCapability) {
                    infoBuilder.setSubtitleInfo(subtitleInfo)
                }
                if (mediaPlayer != null) {
                    // false turns looping off. With no link or no MediaPlayer capability, nothing
                    // is sent.
                    mediaPlayer.playMedia(infoBuilder.build(), false, DeviceLaunchListener(this))
                    return
                }
            }
        } else if (target is GoogleCastTarget) {
            // Google Cast targets go through loadCastMedia with the current session, which may be
            // null.
            loadCastMedia(getCastSession())
        }
    }

    fun startPlayback(link: TopLink, position: Long) {
        // Resets per-load state before the new media item is built.
        isSwitchingSource = false
        hideSkipButton()
        val url = link.url
        val uri = if (url == null) null else Uri.parse(url)
        val tracks = mediaTracks
        tracks.clear()
        val subtitleConfigurations = ArrayList<MediaItem.SubtitleConfiguration>()
        // Trailers get no subtitles, so the subtitle button hides and the resize mode is forced to
        // FIT below.
        if (!isTrailer) {
            val subtitle = link.subtitle
            if (!subtitle.isNullOrEmpty()) {
                // A URL ending in "vtt" is WebVTT; any other ending is treated as SubRip.
                val trackMimeType = if (subtitle.endsWith("vtt")) "text/vtt" else "application/x-subrip"
                tracks.add(
                    MediaTrack.Builder(1L, MediaTrack.TYPE_TEXT)
                        .setContentId(subtitle)
                        .setContentType(trackMimeType)
                        .setName("Persian")
                        .setLanguage("fa")
                        .setSubtype(MediaTrack.SUBTYPE_SUBTITLES)
                        .build()
                )
                val persian = MediaItem.SubtitleConfiguration.Builder(Uri.parse(subtitle))
                    .setMimeType(if (subtitle.endsWith("vtt")) "text/vtt" else "application/x-subrip")
                    .setLanguage("fa")
                    .setLabel("\u0641\u0627\u0631\u0633\u06cc")
                    .setSelectionFlags(C.SELECTION_FLAG_DEFAULT)
                subtitleConfigurations.add(persian.build())
            }
            val subtitleEn = link.subtitleEn
            if (!subtitleEn.isNullOrEmpty()) {
                val english = MediaItem.SubtitleConfiguration.Builder(Uri.parse(subtitleEn))
                    .setMimeType(if (subtitleEn.endsWith("vtt")) "text/vtt" else "application/x-subrip")
                    .setLanguage("en")
                    .setLabel("English")
                // English is the default track only when there is no Persian subtitle; otherwise
                // Persian, added first, is the default.
                if (link.subtitle.isNullOrEmpty()) {
                    english.setSelectionFlags(C.SELECTION_FLAG_DEFAULT)
                }
                subtitleConfigurations.add(english.build())
            }
        }
        val subtitleCount = subtitleConfigurations.size
        controllerBinding.subtitleButton.visibility = if (subtitleCount > 0) View.VISIBLE else View.GONE

        val pathSegments = Uri.parse(link.url).pathSegments
        // Links under these path segments, and links with no subtitles, are forced to resize mode
        // RESIZE_MODE_FIT. This overrides the saved setting.
        val notZoom = pathSegments.any { it in listOf("anime", "tr", "fullscreen", "kr") }
        Log.d("DARIUS", "paths: ${Uri.parse(link.url).pathSegments}, notZoom: $notZoom")
        if (subtitleCount <= 0 || notZoom) {
            resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
            binding.playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
            controllerBinding.resizeButton.setImageResource(2131231135)
        }

        player?.setMediaItem(
            MediaItem.Builder()
                .setUri(uri)
                .setSubtitleConfigurations(subtitleConfigurations)
                .build()
        )
        // Seeks before prepare, so loading begins at the requested position.
        player?.seekTo(position)
        // Cleared before prepare for the new media.
        isPlayerStarted = false
        isSkipIntroShowing = false
        player?.prepare()
        player?.playWhenReady = true

        Log.d("DARIUS", "Player Music ${App.baseUrl}/emkanat/voice-ebteda-video.mp3")

        // Shows the last space-separated word of currentLink's quality, so "WEB-DL 1080p" shows
        // "1080p". It reads currentLink, not the link argument.
        controllerBinding.qualityText.text = currentLink?.quality?.split(" ")?.last()
    }

    fun playNextEpisode() {
        Log.d("DARIUS", "playNextEpisode")
        // At the end of the series there is no next episode, so nothing changes.
        val next = getNextEpisode() ?: return
        binding.loadingLayout.visibility = View.VISIBLE
        // selectEpisode must run before getSavedPosition, which compares saved play times against
        // the updated currentSeason and currentEpisode.
        selectEpisode(next.first, next.second)
        isPlayerStarted = false
        isSkipIntroShowing = false
        startPlayback(currentLink!!, getSavedPosition() * 1000)
    }

    fun loadCastMedia(session: CastSession?) {
        val link = currentLink
        // A load is sent only with a connected session, a remote client and a chosen link. Active
        // track id 1 matches the id of the subtitle track built below, when there is one. When the
        // receiver is already playing, no new load is issued.
        if (link != null && session != null && session.isConnected) {
            val remoteMediaClient = session.remoteMediaClient
            if (remoteMediaClient != null) {
                val tracks = ArrayList<MediaTrack>()
                // The cast subtitle is always declared as text/vtt here, whatever the file
                // extension.
                if (link.subtitle != null) {
                    tracks.add(
                        MediaTrack.Builder(1L, MediaTrack.TYPE_TEXT)
                            .setContentId(link.subtitle)
                            .setContentType("text/vtt")
                            .setName("Persian")
                            .setLanguage("fa")
                            .setSubtype(MediaTrack.SUBTYPE_SUBTITLES)
                            .build()
                    )
                }
                val metadata = MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE)
                val mediaTitle = if (item.isSerie) {
                    "${item.title} (\u0641\u0635\u0644 $currentSeason - \u0642\u0633\u0645\u062a $currentEpisode)"
                } else {
                    item.title
                }
                metadata.putString(MediaMetadata.KEY_TITLE, mediaTitle)
                val mediaInfo = CastMediaInfo.Builder(link.url)
                    .setStreamType(CastMediaInfo.STREAM_TYPE_BUFFERED)
                    .setContentType("video/mp4")
                    .setMetadata(metadata)
                    .setMediaTracks(tracks)
                    .build()
                val request = MediaLoadRequestData.Builder()
                    .setMediaInfo(mediaInfo)
                    .setAutoplay(true)
                    .setActiveTrackIds(if (tracks.isEmpty()) longArrayOf() else longArrayOf(1L))
                    .build()
                // The callback is registered before the load, so it is in place when the load
                // starts.
                remoteMediaClient.registerCallback(RemoteClientCallback(2, this))
                if (!remoteMediaClient.isPlaying) {
                    remoteMediaClient.load(request)
                        .setResultCallback(CastLoadResultCallback(remoteMediaClient, this))
                }
            }
        }
    }

    fun releasePlayer() {
        try {
            // Progress is saved first, while the player still reports its duration and position.
            if (this::item.isInitialized && player != null && !isTrailer) {
                saveWatchProgress()
            }
            player?.playWhenReady = false
            player?.pause()
            player?.stop()
            player?.clearMediaItems()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On API 26 and above, reading value builds the lazy focus request if needed;
                // older versions abandon focus by the listener form.
                val request = audioFocusRequest.value as? AudioFocusRequest
                if (request != null) {
                    audioManager.abandonAudioFocusRequest(request)
                }
            } else {
                audioManager.abandonAudioFocus(null)
            }
            previousPlayer?.stop()
            previousPlayer?.release()
            previousPlayer = null
            // The view is detached before the player is released, and the field is nulled so later
            // code sees no player. Any exception is logged and skips the remaining steps.
            binding.playerView.player = null
            player?.release()
            player = null
        } catch (e: Exception) {
            Log.e("DARIUS", "safeReleasePlayer error", e)
        }
    }

    fun savePlaybackSnapshot() {
        val player = player ?: return
        val quality = currentLink?.quality
        // Overwrites any earlier pending snapshot with the item, season, episode, position in
        // milliseconds, quality, trailer flag and WEB_URL.
        PlaybackStateStore.pendingSnapshot = PlaybackSnapshot(
            item,
            currentSeason,
            currentEpisode,
            player.currentPosition,
            quality,
            isTrailer,
            intent.getStringExtra("WEB_URL")
        )
    }

    fun saveWatchProgress() {
        if (!isAdPlaying && !isTrailer && this::item.isInitialized) {
            val player = player
            // A duration above 0 excludes an unknown duration, which Media3 reports as a negative
            // value.
            if (player != null && player.duration > 0L) {
                val postId = item.id
                // Truncated to whole seconds; for example, 3725400 ms becomes 3725.
                val durationSec = player.duration / 1000
                val currentSec = player.currentPosition / 1000
                val season = currentSeason
                val episode = currentEpisode
                // Without a user token there is nothing to send it under.
                val token = App.token ?: return
                val params = mapOf(
                    "token" to token,
                    "postId" to postId,
                    "duration" to durationSec,
                    "time" to currentSec,
                    "season" to season,
                    "episode" to episode
                )
                // Runs in a new IO scope not tied to the activity, so the save can still finish
                // after onDestroy.
                CoroutineScope(Dispatchers.IO).launch(
                    block = SavePlayTimeJob(viewModel, postId, season, currentSec, episode, params, null)
                )
            }
        }
    }

    fun showController(show: Boolean) {
        // Showing enables auto-show before showing the controller; hiding hides it first and then
        // disables auto-show.
        if (show) {
            binding.playerView.controllerAutoShow = true
            binding.playerView.showController()
            return
        }
        binding.playerView.hideController()
        binding.playerView.controllerAutoShow = false
    }
}
