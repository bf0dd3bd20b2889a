/*
 * Maps one DownloadEntity onto a prepared statement; the indexes must follow the column order of
 * the statement it is bound to.
 */
package app.download.store;

import androidx.sqlite.SQLiteStatement;

/**
 * Binds a row to the nine placeholders of the INSERT OR REPLACE in DownloadUpsertAction, in
 * column order.
 */
public final class DownloadInsertAdapter {
    public static void bind(SQLiteStatement statement, DownloadEntity entity) {
        statement.bindLong(1, entity.downloadId);
        statement.bindLong(2, entity.notificationId);
        statement.bindText(3, entity.fileName);
        statement.bindText(4, entity.fileUrl);
        statement.bindLong(5, entity.progress);
        // Stored as 1 or 0; DownloadQuery reads it back with getBoolean.
        statement.bindLong(6, entity.isPaused ? 1L : 0L);
        statement.bindLong(7, entity.downloadedBytes);
        statement.bindLong(8, entity.totalBytes);
        statement.bindText(9, entity.downloadSpeed);
    }
}
