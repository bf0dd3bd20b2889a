/*
 * Room open delegate for schema version 5 of a database with one table, downloads, keyed by
 * fileUrl. Room calls createAllTables on a fresh database and dropAllTables to clear the schema.
 * It calls onPreMigrate and onPostMigrate around migrations and onValidateSchema to compare the
 * table on disk with the expected definition. onOpen runs once a connection is ready and wires up
 * the invalidation tracker of the owning AppDatabase_Impl.
 */
package app.download.store;

import androidx.room.RoomOpenDelegate;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

import java.util.HashMap;
import java.util.HashSet;

import pro.lanreria.android.download.AppDatabase_Impl;

public final class DownloadDatabaseCallback extends RoomOpenDelegate {
    public final AppDatabase_Impl database;

    public DownloadDatabaseCallback(AppDatabase_Impl impl) {
        // Keep the version and the first hash in step with the table definition in createAllTables()
        // and onValidateSchema(). The same hash is written into room_master_table by createAllTables().
        super(5, "e74f75cdd7f3d4734ca5af2e9ba3dbd2", "04ab7abe053de13fd1f608359f75a466");
        this.database = impl;
    }

    @Override // RoomOpenDelegate
    public final void createAllTables(SQLiteConnection db) {
        // All nine columns are NOT NULL and fileUrl is the primary key, so no two rows can share a
        // URL. IF NOT EXISTS leaves an existing table untouched.
        SQLite.execSQL(db, "CREATE TABLE IF NOT EXISTS `downloads` (`downloadId` INTEGER NOT NULL, `notificationId` INTEGER NOT NULL, `fileName` TEXT NOT NULL, `fileUrl` TEXT NOT NULL, `progress` INTEGER NOT NULL, `isPaused` INTEGER NOT NULL, `downloadedBytes` INTEGER NOT NULL, `totalBytes` INTEGER NOT NULL, `downloadSpeed` TEXT NOT NULL, PRIMARY KEY(`fileUrl`))");
        SQLite.execSQL(db, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // OR REPLACE keeps a single hash row with id 42, overwriting any earlier hash instead of
        // adding a second row.
        SQLite.execSQL(db, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'e74f75cdd7f3d4734ca5af2e9ba3dbd2')");
    }

    @Override // RoomOpenDelegate
    public final void dropAllTables(SQLiteConnection db) {
        // room_master_table is not dropped here. The next createAllTables overwrites its hash row
        // through INSERT OR REPLACE.
        SQLite.execSQL(db, "DROP TABLE IF EXISTS `downloads`");
    }

    @Override // RoomOpenDelegate
    public final void onCreate(SQLiteConnection db) {
    }

    @Override // RoomOpenDelegate
    public final void onOpen(SQLiteConnection db) {
        // Runs on every open and attaches the owning database's invalidation tracker to this
        // connection, so changes to downloads can reach observers.
        this.database.initInvalidationTracker(db);
    }

    @Override // RoomOpenDelegate
    public final void onPostMigrate(SQLiteConnection db) {
    }

    @Override // RoomOpenDelegate
    public final void onPreMigrate(SQLiteConnection db) {
        // Drops any FTS sync triggers before migrations run. createAllTables here creates none.
        DBUtil.dropFtsSyncTriggers(db);
    }

    @Override // RoomOpenDelegate
    public final RoomOpenDelegate.ValidationResult onValidateSchema(SQLiteConnection db) {
        HashMap columns = new HashMap(9);
        // Arguments in order: column name, SQL type, not-null flag, primary-key position (0 means
        // not in the key), default value (none) and createdFrom.
        columns.put("downloadId", new TableInfo.Column("downloadId", "INTEGER", true, 0, null, 1));
        columns.put("notificationId", new TableInfo.Column("notificationId", "INTEGER", true, 0, null, 1));
        columns.put("fileName", new TableInfo.Column("fileName", "TEXT", true, 0, null, 1));
        // Position 1 is the only nonzero key position, matching PRIMARY KEY(`fileUrl`) in
        // createAllTables.
        columns.put("fileUrl", new TableInfo.Column("fileUrl", "TEXT", true, 1, null, 1));
        columns.put("progress", new TableInfo.Column("progress", "INTEGER", true, 0, null, 1));
        columns.put("isPaused", new TableInfo.Column("isPaused", "INTEGER", true, 0, null, 1));
        columns.put("downloadedBytes", new TableInfo.Column("downloadedBytes", "INTEGER", true, 0, null, 1));
        columns.put("totalBytes", new TableInfo.Column("totalBytes", "INTEGER", true, 0, null, 1));
        columns.put("downloadSpeed", new TableInfo.Column("downloadSpeed", "TEXT", true, 0, null, 1));
        HashSet foreignKeys = new HashSet(0);
        HashSet indices = new HashSet(0);
        TableInfo expected = new TableInfo("downloads", columns, foreignKeys, indices);
        TableInfo found = TableInfo.read(db, "downloads");
        // Any difference in a column's type, nullability or primary-key position, or an added or
        // missing column, makes the two TableInfo objects unequal and fails validation.
        if (expected.equals(found)) {
            return new RoomOpenDelegate.ValidationResult(true, null);
        }
        // The message names the table and entity class and prints both table descriptions, so the
        // mismatching column can be read off directly.
        return new RoomOpenDelegate.ValidationResult(false, "downloads(pro.lanreria.android.download.DownloadEntity).\n Expected:\n" + expected + "\n Found:\n" + found);
    }
}
