/*
 * Marks the stored row for the task's URL as paused by copying it with isPaused set and upserting
 * it; if no row exists yet for that URL, nothing is written.
 */
package app.download.store

import pro.lanreria.android.download.AppDatabase
import pro.lanreria.android.download.DownloadServiceExt2

suspend fun PauseDownloadRecord(
    service: DownloadServiceExt2,
    task: DownloadTask2,
) {
    val db = AppDatabase.getDatabase(service.applicationContext)
    val previousDownload = db.downloadDao().rawQuery(task.url)
    if (previousDownload == null) return
    val newData = previousDownload.copy(
        isPaused = true,
    )
    db.downloadDao().upsert(newData)
}
