/*
 * Runs as a service that shows Fetch downloads as notifications with pause, resume and cancel
 * buttons. onCreate creates the channel on API 26+ and enters the foreground with a placeholder
 * notification. It then attaches a DownloadEventListener to App.fetchInstance and registers
 * DownloadReceiver for the three actions, and onDestroy detaches both. syncActiveDownloads passes
 * every downloading, queued or added download to updateNotification, which renders it through
 * buildNotification. Binding is not supported.
 */
package pro.lanreria.utils

import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat

import app.download.DownloadEventListener
import app.download.DownloadServiceCompat

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.IBinder
import android.util.Log

import java.io.File

import com.tonyodev.fetch2.Download
import com.tonyodev.fetch2.Status

import formatting.SpeedFormatter

import pro.lanreria.android.App

class AppDownloadService : Service() {

    /**
     * Starts false and is set false again right after the placeholder startForeground, so the
     * first updateNotification swaps the placeholder for a download's own notification.
     */
    private var isForeground = false
    private val notificationId = 1
    private val intentFilter = IntentFilter().apply {
        addAction("pro.lanreria.android.ACTION_PAUSE")
        addAction("pro.lanreria.android.ACTION_RESUME")
        addAction("pro.lanreria.android.ACTION_CANCEL")
    }

    private val downloadListener = DownloadEventListener(0, this)

    private val receiver = DownloadReceiver()

    override fun onCreate() {
        super.onCreate()
        // Notification channels exist only from API 26. Older versions post without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = DownloadServiceCompat.createChannel()
            getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
        }
        
        Log.d("DEVTAG", "Service Started!!")
        
        val builder = NotificationCompat.Builder(this, "DOWNLOAD_CHANNEL_ID")
            .setContentTitle("Preparing downloads")
            .setContentText("Initializing...")
            .setSmallIcon(android.R.drawable.stat_sys_download)
            .setPriority(Notification.PRIORITY_LOW)
            .setAutoCancel(true)
            .setOngoing(false)
        startForeground(notificationId, builder.build())
        isForeground = false

        App.fetchInstance.addListener(downloadListener)
        // From API 26 the receiver is registered as not exported, so only broadcasts from this app
        // reach it. Older versions register without that flag.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ContextCompat.registerReceiver(this, receiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(receiver, intentFilter)
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        App.fetchInstance.removeListener(downloadListener)
        unregisterReceiver(receiver)
        super.onDestroy()
    }

    fun updateNotification(download: Download, isComplete: Boolean = false, isError: Boolean = false) {
        // On the first call, the placeholder and its notification are dropped, and this download's
        // notification, under id download.id, becomes the foreground one. Later calls only repost
        // by id, so each download keeps one notification that each update replaces.
        if (!isForeground) {

            // ServiceCompat.stopForeground with STOP_FOREGROUND_REMOVE is used from API 24. Older
            // versions use the boolean overload, where true also removes the notification.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE)
            } else {
                stopForeground(true)
            }

            startForeground(download.id, buildNotification(download, isComplete, isError).build())
            isForeground = true
        } else {
            val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            val notification = buildNotification(download, isComplete, isError)
            notificationManager.notify(download.id, notification.build())
        }
    }
    
    /**
     * Returns the builder unbuilt. For the icon and text, complete takes precedence over error.
     * Otherwise the text shows the progress and speed, for example 42 percent gives "42% - "
     * followed by SpeedFormatter's output for downloadedBytesPerSecond.
     */
    fun buildNotification(download: Download, isComplete: Boolean = false, isError: Boolean = false): NotificationCompat.Builder {
        // Each intent names DownloadReceiver explicitly and carries the download id under
        // DOWNLOAD_ID_KEY.
        val pauseIntent = Intent(this, DownloadReceiver::class.java).apply {
            action = "pro.lanreria.android.ACTION_PAUSE"
            putExtra("DOWNLOAD_ID_KEY", download.id)
        }
        // Request code download.id keeps each download's intents apart. The three actions differ, so they
        // don't replace each other, and FLAG_UPDATE_CURRENT refreshes the extras.
        val pausePendingIntent = PendingIntent.getBroadcast(this, download.id, pauseIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)

        val resumeIntent = Intent(this, DownloadReceiver::class.java).apply {
            action = "pro.lanreria.android.ACTION_RESUME"
            putExtra("DOWNLOAD_ID_KEY", download.id)
        }
        val resumePendingIntent = PendingIntent.getBroadcast(this, download.id, resumeIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)

        val cancelIntent = Intent(this, DownloadReceiver::class.java).apply {
            action = "pro.lanreria.android.ACTION_CANCEL"
            putExtra("DOWNLOAD_ID_KEY", download.id)
        }
        val cancelPendingIntent = PendingIntent.getBroadcast(this, download.id, cancelIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)

        // The notification is ongoing only while DOWNLOADING, so paused, finished or failed ones
        // can be dismissed. setOnlyAlertOnce keeps repeated progress updates from alerting again.
        val builder = NotificationCompat.Builder(this, "DOWNLOAD_CHANNEL_ID")
            .setSmallIcon(
                if (isComplete) android.R.drawable.stat_sys_download_done
                else if (isError) android.R.drawable.stat_notify_error
                else android.R.drawable.stat_sys_download
            )
            .setContentTitle(File(download.file).name)
            .setContentText(
                if (isComplete) "دانلود کامل شد ✅"
                else if (isError) "دانلود با خطا مواجه شد"
                else "${download.progress}% - ${SpeedFormatter.format(download.downloadedBytesPerSecond)}"
            )
            .setProgress(100, download.progress, false)
            .setOngoing(download.status == Status.DOWNLOADING)
            .setOnlyAlertOnce(true)

        // اضافه کردن دکمه‌ها بر اساس وضعیت دانلود
        when (download.status) {
            // Only DOWNLOADING and PAUSED get buttons, each with cancel, and every other status
            // shows none.
            Status.DOWNLOADING -> {
                builder.addAction(android.R.drawable.ic_media_pause, "توقف", pausePendingIntent)
                builder.addAction(android.R.drawable.ic_menu_close_clear_cancel, "قطع", cancelPendingIntent)
            }
            Status.PAUSED -> {
                builder.addAction(android.R.drawable.ic_media_play, "ادامه", resumePendingIntent)
                builder.addAction(android.R.drawable.ic_menu_close_clear_cancel, "قطع", cancelPendingIntent)
            }
            else -> {
                // در سایر حالت‌ها فقط حالت فقط خواندنی را بدیند
            }
        }

        return builder
    }

    companion object {
        @JvmField
        val NO_ID = 0

        /**
         * Runs asynchronously: Fetch later invokes the callback with the matching downloads. Each
         * one goes through updateNotification with default flags, so the first becomes the
         * foreground notification if none has been promoted yet.
         */
        fun syncActiveDownloads(service: AppDownloadService) {
            val fetch = App.fetchInstance
            fetch.getDownloadsWithStatus(
                listOf(Status.DOWNLOADING, Status.QUEUED, Status.ADDED)
            ) { list ->
                list.forEach { download ->
                    service.updateNotification(download)
                }
            }
        }
    }
}
