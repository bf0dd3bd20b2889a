/*
 * Resets one stored download and starts it again: it looks up the record by jobId, deletes its
 * cached file, writes back a copy with progress zeroed and pause cleared, asks the service to
 * start the download, then posts a notification on the main dispatcher.
 */
package app.download.store

import android.util.Log
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pro.lanreria.android.download.AppDatabase
import pro.lanreria.android.download.DownloadService

private suspend fun restartDownloadJob(
    service: DownloadService,
    jobId: String
) {
    val db = AppDatabase.getDatabase(service.applicationContext).downloadDao()
    // An unknown jobId ends the function here, with nothing deleted, written or started.
    val record = db.rawQuery(jobId) ?: return

    // Delete file from cache
    val file = File(service.applicationContext.externalCacheDir, record.fileName)
    if (file.exists()) {
        file.delete()
    }

    // Reset progress in DB
    val updatedRecord = record.copy(
        progress = 0,
        isPaused = false,
        downloadedBytes = -1L,
        downloadSpeed = ""
    )
    // The reset record is saved before startDownload is called.
    AppDatabase.getDatabase(service.applicationContext).downloadDao().upsert(updatedRecord)

    // Restart download
    service.startDownload(record.fileUrl, record.fileName)

    // Show 0% in the notification
    withContext(Dispatchers.Main) {
        // record is the copy read before the reset; only its fileName and notificationId are used
        // here.
        notifyProgressJob(service, record)
    }

    Log.e("DownloadService", "Download reset and restarted: $jobId")
}
