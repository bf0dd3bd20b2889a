package tasks

import app.download.store.showNotificationJob
import com.downloader.OnPauseListener
import com.downloader.OnStartOrResumeListener
import kotlinx.coroutines.launch
import pro.lanreria.android.download.DownloadServiceExt

/** Start, resume and pause of one DownloadServiceExt request, called on the main thread. */
class DownloadStateListener(
    private val ext: DownloadServiceExt,
    private val url: String,
    fileName: String,
    notificationId: Int,
) : OnStartOrResumeListener, OnPauseListener {

    override fun onStartOrResume() {
        ext.pausedUrls.remove(url)
    }

    // The row is stored as paused and its notification shows the stored progress.
    override fun onPause() {
        ext.scope.launch { showNotificationJob(ext, url) }
    }
}
