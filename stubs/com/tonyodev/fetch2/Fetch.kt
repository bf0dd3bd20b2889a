// Stand-in for Fetch2 (not served here): written from this app's callers, not from the library.
package com.tonyodev.fetch2

import com.tonyodev.fetch2.fetch.FetchImpl
import com.tonyodev.fetch2core.Func

/** Downloads files in the background; every result and event arrives on the main thread. */
interface Fetch {
    fun addListener(listener: FetchListener): Fetch
    fun removeListener(listener: FetchListener): Fetch
    fun enqueue(requests: List<Request>, func: Func<List<Pair<Request, Error>>>?): Fetch
    fun pause(id: Int): Fetch
    fun resume(id: Int): Fetch
    fun retry(id: Int): Fetch
    /** Drops the download and deletes its file. */
    fun delete(id: Int): Fetch
    /** Drops the download and keeps its file. */
    fun remove(id: Int): Fetch
    fun getDownloads(func: Func<List<Download>>): Fetch
    fun getDownloadsWithStatus(statuses: List<Status>, func: Func<List<Download>>): Fetch

    object Impl {
        @JvmStatic
        fun getInstance(configuration: FetchConfiguration): Fetch = FetchImpl(configuration)
    }
}
