/*
 * Starts a download for every stored record that is not paused and has progress below 100, passing
 * the service explicitly to DownloadServiceExt.startDownload.
 */
package app.download.store

import pro.lanreria.android.download.AppDatabase
import pro.lanreria.android.download.DownloadServiceExt

suspend fun resumeAllJob(service: DownloadServiceExt) {
    val dao = AppDatabase.getDatabase(service.applicationContext).downloadDao()

    dao.getAll().forEach { record ->
        if (!record.isPaused && record.progress < 100) {
            DownloadServiceExt.startDownload(service, record.fileUrl, record.fileName)
        }
    }
}
