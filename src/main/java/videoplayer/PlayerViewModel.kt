/*
 * Posts play-time values to the site as a URL-encoded form, using the shared HTTP client on the IO
 * dispatcher. Every outcome, whether a response or a thrown error, becomes one Boolean.
 */
package videoplayer

import android.util.Log
import androidx.lifecycle.ViewModel
import http.HttpClientFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.Request
import pro.lanreria.android.App

/**
 * Sends the player's play time to the site.
 */
class PlayerViewModel : ViewModel() {

    /**
     * Posts the values as a form to the site's play-time address; true when the site took them.
     */
    suspend fun savePlayTime(params: Map<String, Any>): Boolean = withContext(Dispatchers.IO) {
        val body = FormBody.Builder()
        for ((key, value) in params) {
            // Each value is sent through toString, so an Int 1500 is sent as the text 1500. An
            // empty map posts an empty form.
            body.add(key, value.toString())
        }
        val request = Request.Builder().url("${App.baseUrl}/api/playtime").post(body.build()).build()
        try {
            // use closes the response whatever its status. isSuccessful is true only for codes 200
            // to 299, so a 404 or 500 returns false.
            HttpClientFactory.getClient().newCall(request).execute().use { it.isSuccessful }
        } catch (e: Exception) {
            // Network and I/O errors from execute are logged here and reported as false, so they
            // never reach the caller.
            Log.e("DARIUS", "savePlayTime failed", e)
            false
        }
    }
}
