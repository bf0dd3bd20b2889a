/*
 * Posts the service's notification for this title at progress 100 under notificationId, so it
 * replaces any notification already shown with that id.
 */
package app.download.store

import android.app.NotificationManager
import android.content.Context
import pro.lanreria.android.download.DownloadService

class CompleteNotifier(
    private val service: DownloadService,
    private val title: String,
    private val notificationId: Int
) {
    fun show() {
        val notification = service.buildNotification(title, 100)
        val notificationService =
            service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationService.notify(notificationId, notification)
    }
}
