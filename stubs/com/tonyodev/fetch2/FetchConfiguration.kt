// Stand-in for Fetch2 (not served here): written from this app's callers, not from the library.
package com.tonyodev.fetch2

import android.content.Context
import com.tonyodev.fetch2okhttp.OkHttpDownloader
import okhttp3.OkHttpClient

class FetchConfiguration private constructor(
    @JvmField val context: Context,
    @JvmField val namespace: String,
    @JvmField val concurrentLimit: Int,
    @JvmField val downloader: OkHttpDownloader,
    @JvmField val loggingEnabled: Boolean,
    @JvmField val autoRetryMaxAttempts: Int,
) {
    class Builder(context: Context) {
        private val context = context.applicationContext ?: context
        private var namespace = "LibGlobalFetchLib"
        private var concurrentLimit = 1
        private var downloader: OkHttpDownloader? = null
        private var loggingEnabled = false
        private var autoRetryMaxAttempts = 0

        fun setNamespace(namespace: String) = apply { this.namespace = namespace }
        fun setDownloadConcurrentLimit(limit: Int) = apply { concurrentLimit = limit }
        fun setHttpDownloader(downloader: OkHttpDownloader) = apply { this.downloader = downloader }
        fun enableLogging(enabled: Boolean) = apply { loggingEnabled = enabled }
        fun setAutoRetryMaxAttempts(attempts: Int) = apply { autoRetryMaxAttempts = attempts }
        /**
         * With no downloader set, an OkHttpDownloader is built, where the library falls back to
         * its HttpURLConnection downloader.
         */
        fun build() = FetchConfiguration(context, namespace, concurrentLimit,
            downloader ?: OkHttpDownloader(OkHttpClient()), loggingEnabled, autoRetryMaxAttempts)
    }
}
