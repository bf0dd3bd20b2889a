package pro.lanreria.android

import android.app.Application
import android.content.Context
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.provider.Settings

import androidx.appcompat.app.AppCompatDelegate
import androidx.multidex.MultiDex

import cat.ereza.customactivityoncrash.config.CaocConfig

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.messaging.FirebaseMessaging

import com.tonyodev.fetch2.Fetch
import com.tonyodev.fetch2.FetchConfiguration
import com.tonyodev.fetch2okhttp.OkHttpDownloader

import androidx.lifecycle.MutableLiveData
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.cache.Cache
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor
import androidx.media3.datasource.cache.SimpleCache

import com.google.android.gms.cast.framework.CastContext

import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

import pro.lanreria.android.data.Item
import pro.lanreria.android.data.PlayTime
import pro.lanreria.android.data.PlayerTheme
import pro.lanreria.android.data.FontInitializer

import okhttp3.OkHttpClient

class App : Application() {

	companion object {
		lateinit var fetchInstance: Fetch
		lateinit var appContext: Context
		@JvmField
		var pendingUrl = ""
		lateinit var typeFaceRegular: Typeface
		// the site the splash found (scheme and host, no trailing "/")
		@JvmField
		var baseUrl = ""
		// the site's session token, handed over by the page's sendToken
		@JvmField
		var token: String? = null
		// the Cast framework of the process (from CastOptionsProvider)
		val castContext: CastContext by lazy { CastContext.getSharedInstance(appContext) }
		// the font the player's subtitles and texts use
		val playerTheme = MutableLiveData<PlayerTheme>()
		// the /play/ address that opened the player; its "time" query asks for a resume
		var launchUrl = ""
		// the saved play time of each item, by item id
		val playTimes: MutableMap<String, PlayTime> = ConcurrentHashMap()
		// the item the player and the episode picker show
		@JvmField
		var currentItem: Item? = null
		// the media cache of the player (one instance per folder)
		val simpleCache: Cache by lazy {
			SimpleCache(File(appContext.cacheDir, "media"), LeastRecentlyUsedCacheEvictor(512L * 1024 * 1024), StandaloneDatabaseProvider(appContext))
		}
		// the (season, episode) the episode picker hands to the player
		@JvmField
		val sharedState = MutableLiveData<Pair<Int, Int>?>()
	}

	override fun attachBaseContext(base: Context?) {
		super.attachBaseContext(base)
		// Runs before onCreate so that classes in secondary dex files can be loaded by any later
		// startup code.
		MultiDex.install(this)
	}

	override fun onCreate() {
		super.onCreate()
		// Companion lateinit fields are set only in this method, so reading them before onCreate
		// finishes throws UninitializedPropertyAccessException.
		appContext = applicationContext
		// Set before any activity starts, so that their own calls change nothing and a phone in
		// night mode does not recreate them.
		AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
		val okHttpBuilder = OkHttpClient.Builder()
		val unit = TimeUnit.SECONDS
		okHttpBuilder.connectTimeout(30, unit)
		okHttpBuilder.readTimeout(30, unit)
		okHttpBuilder.writeTimeout(30, unit)
		val okHttpClient = okHttpBuilder.build()
		val fetchConfiguration = FetchConfiguration.Builder(applicationContext)
			.setNamespace("LibGlobalFetchLib")
			.setDownloadConcurrentLimit(99)
			.setHttpDownloader(OkHttpDownloader(okHttpClient))
			.enableLogging(true)
			.setAutoRetryMaxAttempts(5)
			.build()
		fetchInstance = Fetch.Impl.getInstance(fetchConfiguration)
		
	/*********************** set font ************************/
		typeFaceRegular = Typeface.createFromAsset(getAssets(), "vazir.ttf")
		// Reflection replaces the static Typeface.MONOSPACE, so any view asking for the monospace
		// family draws with vazir.ttf. typeFaceRegular must be loaded first.
		val monospaceField = Typeface::class.java.getDeclaredField("MONOSPACE");
		monospaceField.setAccessible(true);
		monospaceField.set(null, typeFaceRegular);
		// the player's fonts (vazir, iranyekan) from res/font
		FontInitializer.INSTANCE.init(this)
		/****************************************************/
		
		/*************** Tracker *******************/
		val androidId = Settings.Secure.getString(
			getContentResolver(), Settings.Secure.ANDROID_ID)
		val connectivityManager = getApplicationContext().getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
		val activeNetwork: NetworkInfo? = connectivityManager.activeNetworkInfo
		// A null active network counts as offline.
		val isConnected = activeNetwork?.isConnected == true
		// crash screen configuration
		CaocConfig.Builder.create()
			.backgroundMode(CaocConfig.BACKGROUND_MODE_SILENT)
			.showErrorDetails(true)
			.showRestartButton(true)
			.logErrorOnRestart(true)
			.trackActivities(true)
			.minTimeBetweenCrashesMs(2000)
			.apply()
		// Firebase setup runs only when the device is online and Play services report SUCCESS.
		// Otherwise it is skipped until the next process start.
		if (isConnected && GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getApplicationContext()) == ConnectionResult.SUCCESS){
			// Any Firebase failure is printed and swallowed so app startup still completes.
			try {
				FirebaseApp.initializeApp(getApplicationContext())
				val firebaseAnalytics = FirebaseAnalytics.getInstance(this)
				firebaseAnalytics.setUserId(androidId)
				FirebaseMessaging.getInstance().setAutoInitEnabled(true)
				FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
					if (!task.isSuccessful) {
						task.exception?.printStackTrace()
					}
				}
				FirebaseMessaging.getInstance().subscribeToTopic("general").addOnCompleteListener { task ->
					if (!task.isSuccessful) {
						task.exception?.printStackTrace()
					}
				}
			}catch (e: Exception) {
				e.printStackTrace()
			}
		}

	}

}
