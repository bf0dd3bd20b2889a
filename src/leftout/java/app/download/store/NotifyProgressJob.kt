/*
 * Builds a notification from the record's file name with a fixed 0 second argument and posts it
 * under the record's notificationId, replacing any notification already shown with that id.
 */
package app.download.store

import android.app.NotificationManager
import android.content.Context
import pro.lanreria.android.download.DownloadService

suspend fun notifyProgressJob(service: DownloadService, job: DownloadRecord) {
    val notification = service.buildNotification(job.fileName, 0)
    val notificationManager = service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    notificationManager.notify(job.notificationId, notification)
}
