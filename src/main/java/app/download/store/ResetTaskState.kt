package app.download.store

import pro.lanreria.android.download.AppDatabase
import pro.lanreria.android.download.DownloadServiceExt2

class ResetTaskState(
    private val extService: DownloadServiceExt2,
    private val request: DownloadTask2
) {
    /**
     * Clears stored state by the request's url, not by task id.
     */
    suspend fun run() {
        AppDatabase.getDatabase(extService.applicationContext).downloadDao().resetState(request.url)
    }
}
