/*
 * Forgets one download by URL: it finds the row, cancels the notification the row names, then
 * deletes the row. No transfer is stopped and no file is removed here.
 */
package app.download.store

import android.app.NotificationManager
import android.content.Context
import pro.lanreria.android.download.AppDatabase
import pro.lanreria.android.download.DownloadServiceExt2

suspend fun CancelDownloadJob(service: DownloadServiceExt2, url: String) {
    val dao = AppDatabase.getDatabase(service.applicationContext).downloadDao()

    // Unknown URLs return early with nothing cancelled.
    val record = dao.rawQuery(url) ?: return
    (service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(record.notificationId)

    // Delete last: the cancel above needs the row's notification id.
    AppDatabase.getDatabase(service.applicationContext).downloadDao().deleteByUrl(url)
}
