// Stand-in for Fetch2 (not served here): written from this app's callers, not from the library.
package com.tonyodev.fetch2.database

import com.tonyodev.fetch2.Download
import com.tonyodev.fetch2.Priority

/** The engine's record of a download; listeners get copies of it. */
class DownloadInfo : Download() {
    @JvmField var priority = Priority.NORMAL
    @JvmField var headers: Map<String, String> = emptyMap()

    fun copy(): DownloadInfo = DownloadInfo().also {
        it.id = id; it.url = url; it.file = file; it.status = status; it.downloaded = downloaded
        it.total = total; it.extras = extras
        it.downloadedBytesPerSecond = downloadedBytesPerSecond; it.priority = priority; it.headers = headers
    }
}
