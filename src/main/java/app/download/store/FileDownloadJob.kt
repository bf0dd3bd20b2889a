package app.download.store

import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import pro.lanreria.android.download.AppDatabase
import pro.lanreria.android.download.DownloadServiceExt2

suspend fun FileDownloadJob(
    service: DownloadServiceExt2,
    task: DownloadTask2,
) {
    try {
        val db = AppDatabase.getDatabase(service.applicationContext)
        val downloadDao = db.downloadDao()
        val existing = downloadDao.rawQuery(task.url)
        // Resume only while the partial file is still there, after the bytes it holds: the row is
        // written at most every 500 ms, so it can lag behind the file.
        if (existing != null && task.file.exists()) {
            task.downloadedBytes = task.file.length()
            task.totalBytes = existing.totalBytes
        }
        val url = URL(task.url)
        val connection = (url.openConnection() as HttpURLConnection).also { task.connection = it }
        // Ask the server to continue after the bytes already on disk.
        if (task.downloadedBytes > 0) {
            connection.setRequestProperty("Range", "bytes=${task.downloadedBytes}-")
        }
        connection.connectTimeout = 15_000
        connection.readTimeout = 15_000
        connection.requestMethod = "GET"
        connection.connect()
        val code = connection.responseCode
        if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
            throw IOException("Server returned HTTP $code")
        }
        // A server that ignores the range sends the whole file again with 200: it is written from
        // the start.
        if (code == HttpURLConnection.HTTP_OK) task.downloadedBytes = 0
        // On a 206 reply the content length covers only the remaining bytes, so the stored offset
        // is added: 4,000 on disk plus 6,000 sent gives 10,000. An unknown length (-1) stays unknown.
        if (task.totalBytes <= 0) {
            task.totalBytes = connection.contentLength.toLong()
            if (task.downloadedBytes > 0 && task.totalBytes >= 0) task.totalBytes += task.downloadedBytes
        }
        task.inputStream = connection.inputStream
        // Append when resuming so earlier bytes are kept; a fresh download truncates the file.
        task.outputStream = FileOutputStream(task.file, task.downloadedBytes > 0)
        val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
        var bytesRead: Int
        while (task.inputStream!!.read(buffer).also { bytesRead = it } != -1) {
            if (task.cancelled) break
            // Network loss shows the paused notification and leaves the loop, so that chunk is not
            // written.
            if (!DownloadServiceExt2.isNetworkAvailable(service)) {
                task.pause()
                withContext(Dispatchers.Main) {
                    NetworkLostToast(service, null).invoke(this, null)
                }
                break
            }
            // Hold the transfer while the task is paused
            while (task.paused && !task.cancelled) {
                waitWhilePaused()
            }
            if (task.cancelled) break
            task.outputStream!!.write(buffer, 0, bytesRead)
            task.downloadedBytes += bytesRead
            val currentTime = System.currentTimeMillis()
            // Progress is saved at most every 500 ms, except on the last byte and for subtitle
            // files.
            if (currentTime - task.lastUpdateTime > 500 || task.downloadedBytes == task.totalBytes || task.isSubtitle) {
                val elapsed = maxOf(1L, currentTime - task.lastUpdateTime)
                task.lastUpdateTime = currentTime
                // For example 2,500 of 10,000 bytes gives 25; an unknown total shows 0.
                val progress = if (task.totalBytes > 0) {
                    (task.downloadedBytes * 100 / task.totalBytes).toInt()
                } else 0
                // Bytes since the last report per second, in KB; 2,048 KB shows as "2 MB/s".
                val speedKb = (task.downloadedBytes - task.lastReportedBytes) * 1000 / elapsed / 1024
                val speedFormatted =
                    if (speedKb < 1024) "$speedKb KB/s" else "${speedKb / 1024} MB/s"
                task.lastReportedBytes = task.downloadedBytes
                service.updateNotification(
                    task.fileName,
                    progress,
                    task.notificationId,
                    speedFormatted,
                    task.paused,
                )
                val newData = DownloadEntity(
                    downloadId = task.notificationId,
                    notificationId = task.notificationId,
                    fileName = task.fileName,
                    fileUrl = task.url,
                    progress = progress,
                    isPaused = task.paused,
                    downloadedBytes = task.downloadedBytes,
                    totalBytes = task.totalBytes,
                    downloadSpeed = speedFormatted,
                )
                downloadDao.upsert(newData)
            }
        }
        // A cancelled or unfinished transfer is not recorded as complete: only one whose stream
        // ended (-1), as a transfer of unknown length tells its end
        if (!task.cancelled && bytesRead == -1 && (task.totalBytes <= 0 || task.downloadedBytes >= task.totalBytes)) {
            // Subtitles and unknown totals record the bytes actually written as the final size.
            val finalSize = if (task.isSubtitle || task.totalBytes <= 0) {
                task.downloadedBytes
            } else {
                task.totalBytes
            }
            service.updateNotification(
                task.fileName,
                100,
                task.notificationId,
            )
            val newData = DownloadEntity(
                downloadId = task.notificationId,
                notificationId = task.notificationId,
                fileName = task.fileName,
                fileUrl = task.url,
                progress = 100,
                isPaused = false,
                downloadedBytes = task.downloadedBytes,
                totalBytes = finalSize,
                downloadSpeed = "complete",
            )
            downloadDao.upsert(newData)
            DownloadServiceExt2.saveDownloadedFile(
                context = service,
                fileName = task.fileName,
                tempFile = task.file,
            )
        }
    } catch (e: IOException) {
        // Connection problems pause the task instead of failing it
        if (e.message?.contains("Unable to resolve host") == true ||
            e.message?.contains("timeout") == true ||
            e.message?.contains("Software caused connection abort") == true
        ) {
            task.pause()
            withContext(Dispatchers.Main) {
                NetworkLostNotifier(service, null).invoke(this, null)
            }
        } else {
            throw e
        }
    } finally {
        // Runs on every exit, including breaks and rethrows, so the streams and connection are
        // released.
        task.closeResources()
    }
}

// A paused loop looks again every half second; cancelling the scope ends the wait.
suspend fun waitWhilePaused() = delay(500)
