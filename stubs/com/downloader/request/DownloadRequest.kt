// Stand-in for PRDownloader (not served here): written from this app's callers, not from the library.
package com.downloader.request

import com.downloader.OnDownloadListener
import com.downloader.OnPauseListener
import com.downloader.OnProgressListener
import com.downloader.OnStartOrResumeListener
import com.downloader.Status

/**
 * Has no build(), unlike PRDownloader's builder; DownloadRequest's constructor takes it instead.
 */
class DownloadRequestBuilder(val url: String, val dirPath: String, val fileName: String)

/** One download of url into dirPath/fileName; the queue and its runnable read and set these. */
class DownloadRequest(builder: DownloadRequestBuilder) {
    @JvmField val url = builder.url
    @JvmField val dirPath = builder.dirPath
    @JvmField val fileName = builder.fileName
    @JvmField var downloadId = 0
    @Volatile @JvmField var status = Status.UNKNOWN
    @JvmField var onStartOrResumeListener: OnStartOrResumeListener? = null
    @JvmField var onPauseListener: OnPauseListener? = null
    @JvmField var onProgressListener: OnProgressListener? = null
    @JvmField var onDownloadListener: OnDownloadListener? = null
}
