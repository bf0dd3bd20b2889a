/*
 * Media3's CacheDataSource reports to it each read served from the cache and each time the cache
 * was skipped; both only go to the debug log.
 */
package cache

import android.util.Log
import androidx.media3.datasource.cache.CacheDataSource

/**
 * Logs what the media cache serves and when it is bypassed.
 */
class CacheListener : CacheDataSource.EventListener {
    override fun onCachedBytesRead(cacheSizeBytes: Long, cachedBytesRead: Long) {
        Log.d("CACHE", "read $cachedBytesRead bytes from cache ($cacheSizeBytes bytes cached)")
    }

    override fun onCacheIgnored(reason: Int) {
        // reason is one of CacheDataSource's CACHE_IGNORED_REASON_ constants, logged as the raw
        // int.
        Log.d("CACHE", "cache ignored, reason $reason")
    }
}
