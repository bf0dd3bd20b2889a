/*
 * Restarts one stored download from scratch. It finds the row by URL, clears its notification and
 * cached file, writes back a reset row, then asks the service to start the URL again under the
 * same file name.
 */
package app.download.store

import android.app.NotificationManager
import android.content.Context
import java.io.File
import pro.lanreria.android.download.AppDatabase
import pro.lanreria.android.download.DownloadServiceExt2

/**
 * The steps run in order, so the file is gone and the row is reset before startDownload is called.
 */
suspend fun RetryDownloadJob(service: DownloadServiceExt2, url: String) {
    val dao = AppDatabase.getDatabase(service.applicationContext).downloadDao()
    // A URL with no row returns before anything is touched.
    val record = dao.rawQuery(url) ?: return

    // Cancel notification
    (service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        .cancel(record.notificationId)

    // Delete file from cache
    val file = File(service.applicationContext.externalCacheDir, record.fileName)
    // A missing file is not an error; the reset still proceeds.
    if (file.exists()) {
        // The result of delete is not checked; the reset and restart follow either way.
        file.delete()
    }

    // Reset progress in DB
    val updatedRecord = record.copy(
        progress = 0,
        isPaused = false,
        downloadedBytes = -1L,
        downloadSpeed = ""
    )
    // The copy keeps id, URL and notification id; only download state is reset.
    AppDatabase.getDatabase(service.applicationContext).downloadDao().upsert(updatedRecord)

    // Restart the download
    service.startDownload(url, record.fileName)
}
