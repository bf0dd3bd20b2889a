/*
 * Holds the state of one download: its URL, its file in the external cache, the open connection
 * and streams, byte counts and the paused and cancelled flags, which FileDownloadJob reads and
 * updates as it copies. download runs that job on the IO dispatcher. pause and cancel set flags
 * that the copy loop checks before each chunk and launch a database update on the service scope.
 * closeResources releases the connection and streams, and removes the notification only once the
 * task is cancelled.
 */
package app.download.store

import android.app.NotificationManager
import android.content.Context
import android.util.Log
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.net.HttpURLConnection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pro.lanreria.android.download.DownloadServiceExt2

class DownloadTask2(
    val service: DownloadServiceExt2,
    val url: String,
    val fileName: String,
    val notificationId: Int,
) {
    var paused = false
    var cancelled = false
    var connection: HttpURLConnection? = null
    var inputStream: InputStream? = null
    var outputStream: FileOutputStream? = null
    /**
     * Resolved when the task is built, so a name that fails the check makes the constructor throw.
     */
    val file: File = resolveInCache(fileName)
    var downloadedBytes = 0L
    var totalBytes = 0L
    var lastUpdateTime = System.currentTimeMillis()
    var lastReportedBytes = 0L

    // Subtitle files report progress on every chunk
    val isSubtitle = fileName.endsWith(".vtt") ||
            fileName.endsWith(".srt") ||
            fileName.endsWith(".ass")

    private fun resolveInCache(name: String): File {
        val base = service.applicationContext.externalCacheDir
        val target = File(base, name)
        // Canonical paths fold in ".." parts, so "../x" resolves outside the cache and fails; the
        // added separator stops a sibling folder whose name starts with the cache folder's name
        // from passing.
        val basePath = (base ?: File("")).canonicalPath
        val targetPath = target.canonicalPath
        require(targetPath.startsWith(basePath + File.separator)) { "Invalid file name: $name" }
        return target
    }

    suspend fun download() = withContext(Dispatchers.IO) {
        FileDownloadJob(service, this@DownloadTask2)
    }

    /**
     * The flag is set first so that closeResources also removes the notification; deleting the
     * partial file makes the next run start from zero, since a resume needs the file to exist.
     */
    fun cancel() {
        cancelled = true
        closeResources()
        file.delete()
        service.scope.launch {
            ResetTaskState(service, this@DownloadTask2).run()
        }
    }

    fun closeResources() {
        try {
            inputStream?.close()
            outputStream?.close()
            connection?.disconnect()
            if (cancelled) {
                val notificationManager =
                    service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.cancel(notificationId)
            }
        } catch (e: Exception) {
            Log.e("DownloadService", "Error closing resources", e)
        }
    }

    fun pause() {
        // While paused is true, the copy loop holds each chunk until the task is cancelled or the
        // flag is cleared.
        paused = true
        // Before the server has given a length the total is still 0, shown as 0%.
        val progress = if (totalBytes > 0) (downloadedBytes * 100 / totalBytes).toInt() else 0
        service.updateNotification(
            fileName = fileName,
            progress = progress,
            notificationId = notificationId,
            paused = true,
        )
        service.scope.launch {
            PauseDownloadRecord(service, this@DownloadTask2)
        }
    }

}
