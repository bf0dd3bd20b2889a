// Stand-in for Fetch2 (not served here): written from this app's callers, not from the library.
package com.tonyodev.fetch2

import com.tonyodev.fetch2core.Extras

/** A download to enqueue: the url to fetch and the absolute path of the file to write. */
class Request(@JvmField val url: String, @JvmField val file: String) {
    /** Stable for the same url and file, so enqueueing them again finds the same download. */
    @JvmField val id: Int = (url + file).hashCode()
    @JvmField var priority = Priority.NORMAL
    @JvmField var networkType = NetworkType.ALL
    @JvmField var enqueueAction = EnqueueAction.REPLACE_EXISTING
    @JvmField val headers: MutableMap<String, String> = LinkedHashMap()
    @JvmField var extras = Extras(emptyMap())

    fun addHeader(key: String, value: String) {
        headers[key] = value
    }
}
