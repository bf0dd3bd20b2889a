/*
 * Restarts every stored download that is not paused and has progress under 100, calling
 * startDownload once per matching record in the order getAll returns them.
 */
package app.download.store

import pro.lanreria.android.download.AppDatabase
import pro.lanreria.android.download.DownloadServiceExt2

suspend fun ResumeUnfinishedJobs(service: DownloadServiceExt2) {
    val dao = AppDatabase.getDatabase(service.applicationContext).downloadDao()

    dao.getAll().filterNot { it.isPaused }
        .filter { it.progress < 100 }
        .forEach { record ->
            service.startDownload(record.fileUrl, record.fileName)
        }
}
