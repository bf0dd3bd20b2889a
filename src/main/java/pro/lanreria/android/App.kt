package pro.lanreria.android

import android.app.Application
import android.content.Context
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.provider.Settings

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

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

class App : Application() {

	companion object {
		lateinit var fetchInstance: Fetch
		lateinit var appContext: Context
		@JvmField
		var pendingUrl = ""
		lateinit var typeFaceRegular: Typeface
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
		val okHttpBuilder = OkHttpClient.Builder()
		val unit = TimeUnit.SECONDS
		okHttpBuilder.connectTimeout(30, unit)
		okHttpBuilder.readTimeout(30, unit)
		okHttpBuilder.writeTimeout(30, unit)
		val okHttpClient = okHttpBuilder.build()
		val appContext2 = getApplicationContext()
		val fetchConfiguration = FetchConfiguration.Builder(appContext2)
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
		val fields = Typeface::class.java.getDeclaredField("MONOSPACE");
		fields.setAccessible(true);
		fields.set(null, typeFaceRegular);
		/****************************************************/
		
		/*************** Tracker *******************/
		val d = Settings.Secure.getString(
			getContentResolver(), "android_id")
		val cm = getApplicationContext().getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
		val activeNetwork: NetworkInfo? = cm.activeNetworkInfo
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
				firebaseAnalytics.setUserId(d)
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
