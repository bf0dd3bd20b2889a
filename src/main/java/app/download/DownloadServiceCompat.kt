package app.download

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import androidx.core.content.ContextCompat

object DownloadServiceCompat {

    /** The channel AppDownloadService posts on; its id must match the builders' channel id. */
    @JvmStatic
    fun createChannel() = NotificationChannel("DOWNLOAD_CHANNEL_ID", "Downloads", NotificationManager.IMPORTANCE_LOW)

    /** The service's receiver only hears this app's own broadcasts. */
    @JvmStatic
    fun registerReceiverCompat(context: Context, receiver: BroadcastReceiver, filter: IntentFilter) {
        ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
    }
}
