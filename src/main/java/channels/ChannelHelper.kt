/*
 * Builds the download notification channel; configure has to run before the channel is registered,
 * since its sound can't be changed afterwards.
 */
package channels

import android.app.NotificationChannel
import android.app.NotificationManager

/** The channel both download services post to (API 26 and up). */
object ChannelHelper {
    @JvmStatic
    fun createChannel() = NotificationChannel("download_channel", "Downloads", NotificationManager.IMPORTANCE_LOW)

    // Progress is posted often: the channel stays silent.
    fun configure(channel: NotificationChannel) {
        channel.setSound(null, null)
    }
}
