package tasks

import androidx.core.app.ServiceCompat
import app.download.store.resumeAllJob
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import pro.lanreria.android.download.DownloadServiceExt

/** At service start: downloads left unfinished and not paused start again. */
class ServiceInitJob(private val ext: DownloadServiceExt, completion: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = resumeAllJob(ext)
}

/**
 * Every updateIntervalMs while the service runs: once no download is left and none reported during
 * the last interval, the service stops, leaving its last notification in place.
 */
class ServiceMonitorJob(private val ext: DownloadServiceExt, completion: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        while (ext.running) {
            delay(ext.updateIntervalMs)
            if (ext.downloadIds.isEmpty() && System.currentTimeMillis() - ext.lastUpdateTime >= ext.updateIntervalMs) {
                ext.running = false
                ServiceCompat.stopForeground(ext, ServiceCompat.STOP_FOREGROUND_DETACH)
                ext.stopSelf()
            }
        }
    }
}

/** START: the download of url into fileName. */
class StartDownloadJob(
    private val ext: DownloadServiceExt,
    private val url: String,
    private val fileName: String,
    completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = DownloadServiceExt.startDownload(ext, url, fileName)
}
