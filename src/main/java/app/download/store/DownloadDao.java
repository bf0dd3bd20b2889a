package app.download.store;

import i1.k0_2;
import i1.r0_2;
import i1.s0_2;

import java.util.concurrent.RejectedExecutionException;

public final class DownloadDao {
    public final i1.i0_2 database;
    public final t7.d_2 insertAdapter;

    public DownloadDao(i1.i0_2 database) {
        this.database = database;
        this.insertAdapter = new t7.d_2();
    }

    public final Object rawQuery(String str, d8.e_2 continuation) {
        m1.a_2 _statement = new m1.a_2(str, 3);
        return d8.f_2.o0(this.database, continuation, _statement, true, false);
    }

    /**
     * This always builds variant 0 of the action. Which branch runs it depends on db.l().
     */
    public final Object upsert(final DownloadEntity downloadEntity, d8.e_2 continuation) {
        final DownloadUpsertAction _call = new DownloadUpsertAction(this, downloadEntity, 0);
        i1.i0_2 db = this.database;
        Object result;
        if (db.l()) {
            n1.c_2 transactionBlock = new n1.c_2(db, _call, null);
            k0_2 transactionElement = new k0_2(null, transactionBlock);
            r0_2 transactionContext = (r0_2) continuation.g().j0(r0_2.f);
            d8.h_2 dispatcher;
            // A dispatcher found in the caller's coroutine context is reused, so a nested call
            // stays on the transaction already in progress.
            if (transactionContext != null) {
                dispatcher = transactionContext.d;
            } else {
                dispatcher = null;
            }
            if (dispatcher != null) {
                result = m7.c_2.M0(dispatcher, transactionElement, continuation);
            } else {
                // No transaction dispatcher yet: run the transaction on Room's executor
                d8.k_2 context = continuation.g();
                // This is built from the caller's continuation before the task is submitted, so
                // both the submitted task and the rejection path can complete it.
                w8.k_2 cancellable = new w8.k_2(1, d8.f_2.Z(continuation));
                cancellable.z();
                try {
                    s0_2 executor = db.d;
                    if (executor == null) {
                        d8.f_2.E0("internalTransactionExecutor");
                        // If E0 returns, throw null raises NullPointerException, so a null
                        // executor never reaches execute.
                        throw null;
                    }
                    executor.execute(new j.g_2(context, cancellable, db, transactionElement));
                } catch (RejectedExecutionException e) {
                    cancellable.o(new IllegalStateException("Unable to acquire a thread to perform the database transaction.",
                            e));
                }
                result = cancellable.y();
                e8.a_2 _coroutine_suspended = e8.a_2.COROUTINE_SUSPENDED;
            }
        } else {
            b9.e_2 scope = db.a;
            if (scope == null) {
                d8.f_2.E0("coroutineScope");
                throw null;
            }
            n1.f_2 block = new n1.f_2(db, _call, null);
            result = m7.c_2.M0(scope.d, block, continuation);
        }
        return result;
    }
}
