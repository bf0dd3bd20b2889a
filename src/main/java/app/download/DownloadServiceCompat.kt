/*
 * This only builds the channel; it takes effect once it is passed to
 * NotificationManager.createNotificationChannel.
 */
package app.download

import android.app.NotificationChannel
import android.app.NotificationManager

object DownloadServiceCompat {

    /** The channel AppDownloadService posts on; its id must match the builders' channel id. */
    @JvmStatic
    fun createChannel() = NotificationChannel("DOWNLOAD_CHANNEL_ID", "Downloads", NotificationManager.IMPORTANCE_LOW)
}
