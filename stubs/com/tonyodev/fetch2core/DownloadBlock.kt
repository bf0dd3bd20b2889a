// Stand-in for Fetch2 (not served here): written from this app's callers, not from the library.
package com.tonyodev.fetch2core

/** The byte range one download is fetched in; the stand-in uses a single block per download. */
class DownloadBlock(@JvmField val downloadId: Int, @JvmField val startByte: Long, @JvmField val endByte: Long)
