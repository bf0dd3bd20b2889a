/*
 * Posts the service's notification for this title at whatever percent progressState holds when
 * show runs, under notificationId. DownloadTask passes the same IntRef it updates, so each call
 * shows the latest value.
 */
package app.download.store

import android.app.NotificationManager
import android.content.Context
import kotlin.jvm.internal.Ref
import pro.lanreria.android.download.DownloadService

class ProgressNotifier(
    private val service: DownloadService,
    private val title: String,
    private val progressState: Ref.IntRef,
    private val notificationId: Int
) {
    fun show() {
        val notification = service.buildNotification(title, progressState.element)
        val notificationService =
            service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationService.notify(notificationId, notification)
    }
}
