/*
 * Gives coroutine callers read and write access to the downloads store through one Room database:
 * reads run a query callback directly, while writes go through a transaction that hands off to
 * DownloadUpsertAction.
 */
package app.download.store;

import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.room.util.DBUtil;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

public final class DownloadDao {
    public final RoomDatabase database;
    public final DownloadInsertAdapter insertAdapter;

    public DownloadDao(RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new DownloadInsertAdapter();
    }

    public final Object rawQuery(String url, Continuation<? super DownloadEntity> continuation) {
        Function1 _statement = new DownloadQuery(url, 3);
        // The two flags make the read read-only and outside a transaction; the returned Object may
        // be the coroutine suspension marker rather than a DownloadEntity.
        return DBUtil.performSuspending(this.database, true, false, _statement, continuation);
    }

    /**
     * This always builds variant 0 of the action, run in a transaction.
     */
    public final Object upsert(final DownloadEntity downloadEntity, Continuation<? super Unit> continuation) {
        final DownloadUpsertAction _call = new DownloadUpsertAction(this, downloadEntity, 0);
        return RoomDatabaseKt.withTransaction(this.database, _call, continuation);
    }
}
