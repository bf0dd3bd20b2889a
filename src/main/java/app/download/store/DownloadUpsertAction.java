/*
 * Performs the insert-or-replace write for one download entity as a two-stage callback.
 * DownloadDao.upsert passes variant 0 to withTransaction, which calls it with a continuation; that
 * stage hands a variant-1 copy to DBUtil.performSuspending as a writable, in-transaction block,
 * and Room then calls the copy with a SQLiteConnection. The argument type therefore depends on the
 * variant, and a mismatch fails at the cast.
 */
package app.download.store;

import androidx.room.util.DBUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import kotlin.jdk7.AutoCloseableKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * Callback handed to the transaction runners by {@link DownloadDao#upsert}.
 * Variant 0 delegates with a continuation; any other variant inserts or replaces
 * the entity using the given connection.
 */
public final class DownloadUpsertAction implements Function1<Object, Object> {
    public final int variant;
    public final DownloadDao dao;
    public final DownloadEntity entity;

    public DownloadUpsertAction(DownloadDao dao, DownloadEntity entity, int variant) {
        this.variant = variant;
        this.dao = dao;
        this.entity = entity;
    }

    @Override
    public final Object invoke(Object argument) {
        switch (this.variant) {
            case 0:
                return DBUtil.performSuspending(this.dao.database, false, true, new DownloadUpsertAction(this.dao, this.entity, 1), (Continuation) argument);
            default:
                SQLiteConnection _connection = (SQLiteConnection) argument;
                DownloadEntity downloadEntity = this.entity;
                Intrinsics.checkNotNullParameter(_connection, "connection");
                // A null entity writes nothing and still returns Unit.
                if (downloadEntity != null) {
                    // INSERT OR REPLACE replaces any row that conflicts on a unique key instead of
                    // failing.
                    SQLiteStatement _stmt = _connection.prepare("INSERT OR REPLACE INTO `downloads` (`downloadId`,`notificationId`,`fileName`,`fileUrl`,`progress`,`isPaused`,`downloadedBytes`,`totalBytes`,`downloadSpeed`) VALUES (?,?,?,?,?,?,?,?,?)");
                    try {
                        DownloadInsertAdapter.bind(_stmt, downloadEntity);
                        _stmt.step();
                    } catch (Throwable th) {
                        try {
                            throw th;
                        } finally {
                            AutoCloseableKt.closeFinally(_stmt, th);
                        }
                    }
                    AutoCloseableKt.closeFinally(_stmt, null);
                }
                return Unit.INSTANCE;
        }
    }
}
