/*
 * AdsLoader writes the shared list here, and the URL is rebuilt from App.baseUrl on every read.
 */
package ads

import pro.lanreria.android.App

/**
 * The ad list of this process, fetched once from the site.
 */
object AdsRepository {
    @Volatile
    var ads: List<Ad>? = null

    val adsUrl: String
        get() = "${App.baseUrl}/api/ads"
}
