/*
 * Downloads one url into a file, resuming from the byte count saved in the database when both a
 * saved row and the file exist. run catches any exception from download, logs it and shows a toast
 * on the main thread. The copy loop writes 8 KB chunks. When the percent changes, it posts a
 * progress notification, measures speed against the shared stats counter and upserts a row.
 * Afterwards it either returns early or hands the file to DownloadService and posts the finish
 * notification.
 */
package app.download.store

import android.util.Log
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import pro.lanreria.android.download.AppDatabase
import pro.lanreria.android.download.DownloadService

class DownloadTask(
    private val url: String,
    private val service: DownloadService,
    private val file: File,
    private val stats: Ref.LongRef,
    private val taskId: Int,
    private val name: String
) {
    suspend fun run() {
        try {
            download()
        } catch (e: Exception) {
            Log.e("DownloadService", "Download failed: ${e.message}")
            withContext(Dispatchers.Main) { DownloadFailedToast(service, e).show() }
        }
    }

    private suspend fun download() {
        // Subtitles are recognised only by extension; they get percentages clamped at 100, a
        // notification on every chunk and a forced completion after the loop.
        val subtitle = url.endsWith(".vtt") || url.endsWith(".srt") || url.endsWith(".ass")
        val downloadedBytes = Ref.LongRef()
        // progressState is also read by ProgressNotifier on the main thread, so each notification
        // shows the value at the moment it runs.
        val progressState = Ref.IntRef()
        // -1 means the length is unknown; it stays -1 if there is no saved total and no body.
        var totalBytes = -1L
        val database = AppDatabase.get(service.applicationContext)
        val dao = database.downloadDao()
        val entity = dao.rawQuery(url)
        // If the file was deleted, the saved row is ignored, so the download starts at zero and
        // the file is written fresh.
        if (entity != null && file.exists()) {
            downloadedBytes.element = entity.downloadedBytes
            totalBytes = entity.totalBytes
            progressState.element = entity.progress
        }
        val client = OkHttpClient()
        val builder = Request.Builder()
        builder.url(url)
        if (downloadedBytes.element > 0L) {
            // Resume from the bytes already on disk
            builder.addHeader("Range", "bytes=${downloadedBytes.element}-")
        }
        val request = builder.build()
        val call = client.newCall(request)
        val response = call.execute()
        if (!response.isSuccessful) {
            response.close()
            // 416 means the requested offset is at or past the end; it is treated as already
            // complete, and neither the finish notification nor onFileDownloaded runs.
            if (response.code != 416) {
                throw IOException("Unexpected code $response")
            }
            Log.d("DownloadService", "File already fully downloaded")
            return
        }
        // A server that ignores the range sends the whole file again with 200: it is written from
        // the start.
        if (response.code == 200) downloadedBytes.element = 0L
        val body = response.body
        // Only when no saved total exists: a ranged reply's length covers just the remainder, so
        // the offset is added back, e.g. 4,000 saved plus 6,000 remaining gives 10,000.
        if (totalBytes == -1L && body != null) {
            totalBytes = body.contentLength()
            if (downloadedBytes.element > 0L) {
                totalBytes += downloadedBytes.element
            }
        }
        val stream = body?.source()?.inputStream()
        // Appends when resuming and truncates otherwise, so a 200 reply after a range request
        // rewrites the file from its start.
        val output = FileOutputStream(file, downloadedBytes.element > 0L)
        val buffer = ByteArray(8192)
        var lastTime = System.currentTimeMillis()
        while (true) {
            val count = stream?.read(buffer) ?: -1
            if (count == -1 && stream != null) break
            // Cancellation is checked once per chunk; breaking out keeps the partial file and the
            // last saved row.
            if (service.cancelledUrls.contains(url)) break
            output.write(buffer, 0, count)
            downloadedBytes.element += count
            // Example: 5,000,000 of 10,000,000 bytes gives 500,000,000 / 10,000,000 = 50.
            val percent = if (totalBytes > 0L) {
                val ratio = (downloadedBytes.element * 100)
                if (subtitle) minOf(100, (ratio / totalBytes).toInt()) else (ratio / totalBytes).toInt()
            } else {
                0
            }
            // Other files skip the notification, speed and database work while the percent is
            // unchanged, so that work runs about once per percent.
            if (percent == progressState.element && !subtitle) {
                continue
            }
            progressState.element = percent
            withContext(Dispatchers.Main) { ProgressNotifier(service, name, progressState, taskId).show() }
            val now = System.currentTimeMillis()
            // Bytes per second since the previous update, shown in whole units: 3,145,728 bytes
            // gives 3072 KB, shown as "3 MB/s".
            val diff = downloadedBytes.element - stats.element
            // stats holds the byte count from the previous update, so diff is the bytes written
            // since then; maxOf keeps a zero interval from dividing by zero.
            val kb = diff * 1000 / maxOf(1L, now - lastTime) / 1024
            lastTime = now
            val speedText = if (kb < 1024) "$kb KB/s" else "${kb / 1024} MB/s"
            stats.element = downloadedBytes.element
            // Each update stores the current bytes, total and speed text, which a later run reads
            // back through rawQuery(url) to resume.
            AppDatabase.get(service.applicationContext).downloadDao().upsert(
                DownloadEntity(
                    taskId, taskId, name, url,
                    progressState.element, false,
                    downloadedBytes.element, totalBytes, speedText
                )
            )
        }
        // The stream is flushed and closed before the completion checks, so every written byte is
        // in the file before it is handed on.
        output.flush()
        output.close()
        stream?.close()
        // Subtitles are forced to 100 and stored as complete once the loop ends, unless cancelled.
        if (subtitle && progressState.element < 100 && !service.cancelledUrls.contains(url)) {
            progressState.element = 100
            AppDatabase.get(service.applicationContext).downloadDao().upsert(
                DownloadEntity(
                    taskId, taskId, name, url,
                    100, false, totalBytes, totalBytes, "complete"
                )
            )
            // Uses taskId, so it replaces the progress notification; the finish notification below
            // replaces it again unless the check returns first.
            withContext(Dispatchers.Main) { CompleteNotifier(service, name, taskId).show() }
        }
        // A cancelled or short download only counts as finished once progress reached 100; one of
        // unknown length (-1) is finished once its stream ended
        if (service.cancelledUrls.contains(url) || (totalBytes >= 0L && downloadedBytes.element != totalBytes)) {
            // Example: a download cancelled at 70% returns here, while 10,100 of 10,000 bytes
            // gives 101 and goes on to finish.
            if (progressState.element < 100) return
        }
        Log.d("DownloadService", "Download completed: $url")
        DownloadService.onFileDownloaded(service, name, file)
        // Shown under taskId, so it takes the place of the last progress notification for this
        // download.
        withContext(Dispatchers.Main) { FinishNotifier(service, name, taskId).show() }
    }
}
