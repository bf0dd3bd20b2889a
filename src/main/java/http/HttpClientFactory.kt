/*
 * Creates the client on the first getClient call, through Kotlin's default synchronized lazy, and
 * returns that same instance from then on. Connect, read and write each time out after 30 s.
 */
package http

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

/**
 * One OkHttp client for the player's media, ads and play-time requests, so they share a
 * connection pool.
 */
object HttpClientFactory {
    private val sharedClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build()
    }

    @JvmStatic
    fun getClient(): OkHttpClient = sharedClient
}
