package tasks

import android.app.NotificationManager
import app.download.store.DownloadEntity
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineScope
import pro.lanreria.android.download.AppDatabase
import pro.lanreria.android.download.DownloadServiceExt

/** Stores the row of a DownloadServiceExt download, then posts its notification. */
class NotificationUpdateJob(
    private val ext: DownloadServiceExt,
    private val notificationId: Int,
    private val fileName: String,
    private val url: String,
    private val progress: Int,
    private val paused: Boolean,
    private val downloaded: Long,
    private val total: Long,
    private val speed: String,
    completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        AppDatabase.getDatabase(ext).downloadDao().upsert(
            DownloadEntity(notificationId, notificationId, fileName, url, progress, paused, downloaded, total, speed)
        )
        (ext.notificationManager.value as NotificationManager).notify(notificationId, ext.buildNotification(progress, fileName, speed))
    }
}

// The service's static updateNotification takes its continuation before the mask of defaults.
suspend fun updateNotification(
    ext: DownloadServiceExt, url: String, fileName: String, notificationId: Int, downloaded: Long,
    total: Long, progress: Int, paused: Boolean, speed: String,
) = suspendCoroutineUninterceptedOrReturn<Any?> {
    DownloadServiceExt.updateNotification(ext, url, fileName, notificationId, downloaded, total, progress, paused, speed, it, 0)
}
