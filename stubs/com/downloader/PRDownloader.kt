// Stand-in for PRDownloader (not served here): written from this app's callers, not from the library.
package com.downloader

import android.content.Context

object PRDownloader {
    /** The stand-in keeps no settings or database: its queue lives for the life of the process. */
    @JvmStatic
    fun initialize(context: Context) {
    }
}

/**
 * Has no CANCELLED, which PRDownloader's Status has.
 */
enum class Status { QUEUED, RUNNING, PAUSED, COMPLETED, FAILED, UNKNOWN }

class Progress(@JvmField val currentBytes: Long, @JvmField val totalBytes: Long)

/** Why a download failed: the HTTP code the server answered, or the connection's exception. */
class Error(@JvmField val responseCode: Int, @JvmField val connectionException: Throwable?)

fun interface OnStartOrResumeListener { fun onStartOrResume() }

fun interface OnPauseListener { fun onPause() }

fun interface OnProgressListener { fun onProgress(progress: Progress) }

interface OnDownloadListener {
    fun onDownloadComplete()
    fun onError(error: Error)
}
