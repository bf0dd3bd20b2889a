/*
 * Runs one download task; any Exception is logged and reported through a failure toast action run
 * on the main dispatcher.
 */
package app.download.store

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pro.lanreria.android.download.DownloadServiceExt2

suspend fun RunDownloadJob(task: DownloadTask2, service: DownloadServiceExt2, url: String) {
    try {
        task.download()
    } catch (e: Exception) {
        Log.e("DownloadService", "Download failed", e)
        withContext(Dispatchers.Main) {
            DownloadFailedToastAction(service, e, null).invoke(this, null)
        }
    } finally {
        // Sits in finally, so the url is removed from activeDownloads after success and failure
        // alike.
        service.activeDownloads.remove(url)
    }
}
