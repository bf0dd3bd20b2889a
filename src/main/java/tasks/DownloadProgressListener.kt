package tasks

import com.downloader.OnProgressListener
import com.downloader.Progress
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch
import pro.lanreria.android.download.DownloadServiceExt

/**
 * Every updateIntervalMs, the row and the notification of one request take its progress and the
 * speed over that interval; the refs carry the last sample between calls.
 */
class DownloadProgressListener(
    private val lastTime: Ref.LongRef,
    private val lastBytes: Ref.LongRef,
    private val speed: Ref.ObjectRef<String>,
    private val percent: Ref.IntRef,
    private val ext: DownloadServiceExt,
    private val fileName: String,
    private val notificationId: Int,
    private val url: String,
) : OnProgressListener {

    override fun onProgress(progress: Progress) {
        val now = System.currentTimeMillis()
        val elapsed = now - lastTime.element
        // The last bytes are left to DownloadCompleteListener, which stores the finished row.
        if (elapsed < ext.updateIntervalMs || progress.currentBytes == progress.totalBytes) return
        val bytesPerSecond = (progress.currentBytes - lastBytes.element) * 1000 / elapsed
        speed.element = if (bytesPerSecond < 1024 * 1024) "${bytesPerSecond / 1024} KB/s" else "${bytesPerSecond / (1024 * 1024)} MB/s"
        percent.element = if (progress.totalBytes > 0) (progress.currentBytes * 100 / progress.totalBytes).toInt() else 0
        lastTime.element = now
        lastBytes.element = progress.currentBytes
        ext.lastUpdateTime = now
        val speedText = speed.element
        val progressPercent = percent.element
        ext.scope.launch {
            updateNotification(ext, url, fileName, notificationId, progress.currentBytes, progress.totalBytes, progressPercent, false, speedText)
        }
    }
}
