/*
 * Posts the service's notification for this title at progress 100 under notificationId, replacing
 * any notification already shown with that id.
 */
package app.download.store

import android.app.NotificationManager
import android.content.Context
import pro.lanreria.android.download.DownloadService

class FinishNotifier(
    private val service: DownloadService,
    private val title: String,
    private val notificationId: Int
) {
    fun show() {
        val notification = service.buildNotification(title, 100)
        val notService =
            service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notService.notify(notificationId, notification)
    }
}
