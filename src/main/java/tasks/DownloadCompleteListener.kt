package tasks

import android.widget.Toast
import com.downloader.Error
import com.downloader.OnDownloadListener
import java.io.File
import kotlinx.coroutines.launch
import pro.lanreria.android.download.DownloadServiceExt

/** End of one DownloadServiceExt request, called on the main thread. */
class DownloadCompleteListener(
    private val ext: DownloadServiceExt,
    private val fileName: String,
    private val file: File,
    private val notificationId: Int,
    private val url: String,
) : OnDownloadListener {

    // The file goes to the public Downloads, then the row and the notification say it is done.
    override fun onDownloadComplete() {
        ext.lastUpdateTime = System.currentTimeMillis()
        ext.scope.launch {
            val size = file.length()
            DownloadServiceExt.publishFile(ext, fileName, file)
            updateNotification(ext, url, fileName, notificationId, size, size, 100, false, "complete")
            ext.downloadIds.remove(url)
        }
    }

    override fun onError(error: Error) {
        val reason = error.connectionException?.message ?: "HTTP ${error.responseCode}"
        Toast.makeText(ext.applicationContext, "Download failed: $reason", Toast.LENGTH_SHORT).show()
        ext.downloadIds.remove(url)
    }
}
