package app.download.store

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pro.lanreria.android.download.AppDatabase
import pro.lanreria.android.download.DownloadServiceExt2

suspend fun StartDownloadJob(service: DownloadServiceExt2, url: String) {
    val dao = AppDatabase.getDatabase(service.applicationContext).downloadDao()

    val record = dao.rawQuery(url) ?: return

    // Records at progress 100 or more are never started again; missing URLs returned above.
    if (record.progress < 100) {
        withContext(Dispatchers.Main) {
            ServiceDownloadSuspendAction(service, record, null).invoke(this, null)
        }
    }
}
