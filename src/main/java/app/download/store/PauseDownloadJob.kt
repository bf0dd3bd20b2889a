/*
 * Pauses one stored download by URL: it reads the row, writes it back through upsert with isPaused
 * set, then redraws its notification; an unknown URL changes nothing.
 */
package app.download.store

import pro.lanreria.android.download.AppDatabase
import pro.lanreria.android.download.DownloadServiceExt2

suspend fun PauseDownloadJob(service: DownloadServiceExt2, url: String) {
    val dao = AppDatabase.getDatabase(service.applicationContext).downloadDao()

    val record = dao.rawQuery(url) ?: return

    // The row is stored as paused and its notification shows the stored progress as paused; no
    // download is started here.
    dao.upsert(record.copy(isPaused = true))
    service.updateNotification(record.fileName, record.progress, record.notificationId, paused = true)
}
