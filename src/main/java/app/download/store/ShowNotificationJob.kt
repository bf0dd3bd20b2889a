/*
 * Marks the stored record for a url as paused, then posts a notification built from its saved
 * progress and file name, using its notificationId so an existing notification is replaced.
 */
package app.download.store

import android.app.NotificationManager
import android.content.Context
import pro.lanreria.android.download.AppDatabase
import pro.lanreria.android.download.DownloadServiceExt

suspend fun showNotificationJob(service: DownloadServiceExt, url: String) {
    val dao = AppDatabase.getDatabase(service.applicationContext).downloadDao()

    // An unknown url returns here, before anything is written or shown.
    val record = dao.rawQuery(url) ?: return

    val updatedRecord = record.copy(isPaused = true)
    AppDatabase.getDatabase(service.applicationContext).downloadDao().upsert(updatedRecord)

    // Reads from the record fetched before the pause update; that copy changed only isPaused, so
    // progress and fileName match what was saved.
    val notification = service.buildNotification(record.progress, record.fileName, "")
    val notificationManager = service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    notificationManager.notify(record.notificationId, notification)
}
