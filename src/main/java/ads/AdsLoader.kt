/*
 * Runs as a blocking background task: one HTTP GET of the ad list, a Gson parse into a list of Ad,
 * a write to the shared AdsRepository.ads, then exactly one callback on the UI thread.
 */
package ads

import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import http.HttpClientFactory
import okhttp3.Request
import pro.lanreria.android.ui.VideoPlayerActivity

/**
 * Fetches the ad list (index 0) on its own thread, keeps it in AdsRepository and hands a random ad,
 * or null when there is none or the fetch failed, to onAds on the UI thread.
 */
class AdsLoader(val index: Int, val activity: VideoPlayerActivity, val onAds: (Any?) -> Unit) : Runnable {
    override fun run() {
        var ad: Ad? = null
        try {
            val request = Request.Builder().url(AdsRepository.adsUrl).build()
            HttpClientFactory.getClient().newCall(request).execute().use { response ->
                if (response.isSuccessful) {
                    val type = object : TypeToken<List<Ad>>() {}.type
                    // A body that parses to JSON null becomes an empty list, so randomOrNull gives
                    // null.
                    val list: List<Ad> = Gson().fromJson(response.body!!.string(), type) ?: emptyList()
                    AdsRepository.ads = list
                    ad = list.randomOrNull()
                }
            }
        } catch (e: Exception) {
            Log.e("ADS", "loading ads failed", e)
        }
        // This line is reached after exceptions and non-2xx replies too, and ad is still null
        // then.
        activity.runOnUiThread { onAds(ad) }
    }
}
