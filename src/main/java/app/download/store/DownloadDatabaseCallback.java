package app.download.store;

import i1.l0_2;
import i1.m0_2;

import java.util.HashMap;
import java.util.HashSet;

import pro.lanreria.android.download.AppDatabase_Impl;

/**
 * Schema callback for database version 5. It creates, drops and checks the `downloads` table and
 * records the schema identity.
 */
public final class DownloadDatabaseCallback extends m0_2 {
    public final AppDatabase_Impl database;

    public DownloadDatabaseCallback(AppDatabase_Impl impl) {
        // Keep the version and the first hash in step with the table definition in a() and g().
        // The same hash is written into room_master_table by a().
        super(5, "e74f75cdd7f3d4734ca5af2e9ba3dbd2", "044a0b1bf27cdd3817a222671b2b2288");
        this.database = impl;
    }

    @Override // i1.m0_2
    public final void a(p1.a_2 db) {
        // fileUrl is the primary key, so there is at most one row per URL. A second insert for the
        // same URL conflicts instead of adding a row.
        f1.d_2.h(db, "CREATE TABLE IF NOT EXISTS `downloads` (`downloadId` INTEGER NOT NULL, `notificationId` INTEGER NOT NULL, `fileName` TEXT NOT NULL, `fileUrl` TEXT NOT NULL, `progress` INTEGER NOT NULL, `isPaused` INTEGER NOT NULL, `downloadedBytes` INTEGER NOT NULL, `totalBytes` INTEGER NOT NULL, `downloadSpeed` TEXT NOT NULL, PRIMARY KEY(`fileUrl`))");
        f1.d_2.h(db, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 holds the identity hash. It must equal the first hash passed to the superclass.
        f1.d_2.h(db, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'e74f75cdd7f3d4734ca5af2e9ba3dbd2')");
    }

    @Override // i1.m0_2
    public final void b(p1.a_2 db) {
        // Dropping the table discards every stored download.
        f1.d_2.h(db, "DROP TABLE IF EXISTS `downloads`");
    }

    @Override // i1.m0_2
    public final void c(p1.a_2 db) {
    }

    @Override // i1.m0_2
    public final void d(p1.a_2 db) {
        this.database.p(db);
    }

    @Override // i1.m0_2
    public final void e(p1.a_2 db) {
    }

    @Override // i1.m0_2
    public final void f(p1.a_2 db) {
        d8.f_2.M(db);
    }

    @Override // i1.m0_2
    public final l0_2 g(p1.a_2 db) {
        HashMap map = new HashMap(9);
        map.put("downloadId", new n1.l_2("downloadId", "INTEGER", true, 0, null, 1));
        map.put("notificationId", new n1.l_2("notificationId", "INTEGER", true, 0, null, 1));
        map.put("fileName", new n1.l_2("fileName", "TEXT", true, 0, null, 1));
        // fileUrl is the only column given primary-key position 1, matching PRIMARY KEY(`fileUrl`)
        // above.
        map.put("fileUrl", new n1.l_2("fileUrl", "TEXT", true, 1, null, 1));
        map.put("progress", new n1.l_2("progress", "INTEGER", true, 0, null, 1));
        map.put("isPaused", new n1.l_2("isPaused", "INTEGER", true, 0, null, 1));
        map.put("downloadedBytes", new n1.l_2("downloadedBytes", "INTEGER", true, 0, null, 1));
        map.put("totalBytes", new n1.l_2("totalBytes", "INTEGER", true, 0, null, 1));
        map.put("downloadSpeed", new n1.l_2("downloadSpeed", "TEXT", true, 0, null, 1));
        HashSet hashSet = new HashSet(0);
        HashSet hashSet2 = new HashSet(0);
        n1.o_2 expected = new n1.o_2("downloads", map, hashSet, hashSet2);
        n1.o_2 found = d6.d_2.j(db, "downloads");
        // The check passes only when all nine columns match, with no foreign keys and no indices.
        if (expected.equals(found)) {
            return new l0_2(0, null, true);
        }
        // On a mismatch, both table descriptions go into the message so the difference can be
        // read.
        return new l0_2(0, "downloads(pro.lanreria.android.download.DownloadEntity).\n Expected:\n" + expected + "\n Found:\n" + found, false);
    }
}
