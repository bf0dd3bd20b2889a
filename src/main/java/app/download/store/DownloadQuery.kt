/*
 * Runs the downloads table's SQL on a Room connection. DownloadQuery picks a statement by variant,
 * binds the URL, steps through the rows and maps them to DownloadEntity. The DownloadDao
 * extensions run it through performSuspending, as a read-only call for reads and in a transaction
 * for writes. copy and the vararg DownloadEntity function give Kotlin named, defaulted
 * construction of the Java entity.
 */
package app.download.store

import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection

/**
 * The downloads table's queries, run by performSuspending on a connection: variant 0 gives every
 * row, 1 deletes the url's row, 2 resets it, 3 gives it or null.
 */
class DownloadQuery(private val url: String?, private val variant: Int) : (SQLiteConnection) -> Any? {
    override fun invoke(connection: SQLiteConnection): Any? {
        // Any variant other than 0, 1 and 2 is the single-row select.
        val sql = when (variant) {
            0 -> "SELECT * FROM downloads"
            1 -> "DELETE FROM downloads WHERE fileUrl = ?"
            2 -> "UPDATE downloads SET progress = ?, isPaused = ?, downloadedBytes = ?, downloadSpeed = ? WHERE fileUrl = ?"
            else -> "SELECT * FROM downloads WHERE fileUrl = ?"
        }
        // use closes the statement even when stepping or mapping throws.
        return connection.prepare(sql).use { s ->
            // A reset puts the row back at its start: nothing downloaded, not paused.
            if (variant == 2) {
                s.bindLong(1, 0)
                s.bindLong(2, 0)
                s.bindLong(3, 0)
                s.bindText(4, "")
            }
            // Only variant 0 has no placeholder. For a reset, 0, 0, 0 and the empty text fill
            // places 1 to 4, and the URL goes to place 5.
            if (url != null) s.bindText(if (variant == 2) 5 else 1, url)
            // For DELETE and UPDATE the loop below ends at once, so rows stays empty and the
            // result is null.
            val rows = ArrayList<DownloadEntity>()
            // Columns in table order: downloadId, notificationId, fileName, fileUrl, progress,
            // isPaused, downloadedBytes, totalBytes, downloadSpeed.
            while (s.step()) {
                rows.add(DownloadEntity(s.getInt(0), s.getInt(1), s.getText(2), s.getText(3), s.getInt(4),
                    s.getBoolean(5), s.getLong(6), s.getLong(7), s.getText(8)))
            }
            // Several rows with one URL give only the first row, and an empty table gives an empty
            // list.
            if (variant == 0) rows else rows.firstOrNull()
        }
    }
}

/**
 * Variant 0 always returns the ArrayList, so the cast holds.
 */
@Suppress("UNCHECKED_CAST")
suspend fun DownloadDao.getAll(): List<DownloadEntity> =
    performSuspending(database, true, false, DownloadQuery(null, 0)) as List<DownloadEntity>

suspend fun DownloadDao.deleteByUrl(url: String) {
    performSuspending(database, false, true, DownloadQuery(url, 1))
}

suspend fun DownloadDao.resetState(url: String) {
    performSuspending(database, false, true, DownloadQuery(url, 2))
}

// DownloadEntity is a Java class: Kotlin gets its data-class copy and named arguments here.
fun DownloadEntity.copy(
    downloadId: Int = this.downloadId, notificationId: Int = this.notificationId,
    fileName: String = this.fileName, fileUrl: String = this.fileUrl, progress: Int = this.progress,
    isPaused: Boolean = this.isPaused, downloadedBytes: Long = this.downloadedBytes,
    totalBytes: Long = this.totalBytes, downloadSpeed: String = this.downloadSpeed,
) = DownloadEntity(downloadId, notificationId, fileName, fileUrl, progress, isPaused, downloadedBytes, totalBytes, downloadSpeed)

// The trailing vararg keeps this apart from the constructor, which takes no named arguments.
fun DownloadEntity(
    downloadId: Int, notificationId: Int, fileName: String, fileUrl: String, progress: Int,
    isPaused: Boolean, downloadedBytes: Long, totalBytes: Long, downloadSpeed: String, vararg named: Unit,
) = DownloadEntity(downloadId, notificationId, fileName, fileUrl, progress, isPaused, downloadedBytes, totalBytes, downloadSpeed)
