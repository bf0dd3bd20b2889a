package app.download.store

import pro.lanreria.android.download.AppDatabase
import pro.lanreria.android.download.DownloadServiceExt2

class ResetTaskState(
    private val service: DownloadServiceExt2,
    private val task: DownloadTask2
) {
    /**
     * Clears stored state by the task's url, not by an id.
     */
    suspend fun run() {
        AppDatabase.getDatabase(service.applicationContext).downloadDao().resetState(task.url)
    }
}
