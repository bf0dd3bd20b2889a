package app.download.store

import pro.lanreria.android.download.AppDatabase
import pro.lanreria.android.download.DownloadServiceExt2

private suspend fun resumeDownloadJob(service: DownloadServiceExt2, jobId: String) {
    val db = AppDatabase.getDatabase(service.applicationContext).downloadDao()

    val record = db.rawQuery(jobId) ?: return

    // Only refreshes the notification with stored progress; no download is started here.
    service.updateNotification(record.fileName, record.progress, record.notificationId)
}
