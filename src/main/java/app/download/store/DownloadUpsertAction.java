package app.download.store;

/**
 * Callback handed to the transaction runners by {@link DownloadDao#upsert}.
 * Variant 0 delegates with a continuation; any other variant inserts or replaces
 * the entity using the given connection.
 */
public final class DownloadUpsertAction implements m8.l_2 {
    public final int variant;
    public final DownloadDao dao;
    public final DownloadEntity entity;

    public DownloadUpsertAction(DownloadDao dao, DownloadEntity entity, int variant) {
        this.variant = variant;
        this.dao = dao;
        this.entity = entity;
    }

    @Override
    public final Object invoke(Object obj) {
        // Variant 0 takes a continuation and passes the work on. Every other variant takes a
        // connection and writes the row itself.
        switch (this.variant) {
            case 0:
                d8.e_2 continuation = (d8.e_2) obj;
                DownloadDao downloadDao = this.dao;
                downloadDao.getClass();
                return g4.h_2.m(downloadDao, this.entity, continuation);
            default:
                p1.a_2 _connection = (p1.a_2) obj;
                DownloadDao downloadDao2 = this.dao;
                t7.d_2 adapter = downloadDao2.insertAdapter;
                DownloadEntity downloadEntity = this.entity;
                adapter.getClass();
                d8.f_2.w(_connection, "connection");
                // A null entity writes nothing and still returns z7.n_2.a.
                if (downloadEntity != null) {
                    // INSERT OR REPLACE means a row that clashes on a unique or primary key
                    // replaces the old row instead of failing. There are nine placeholders, one
                    // per entity field.
                    p1.c_2 _stmt = _connection.E0("INSERT OR REPLACE INTO `downloads` (`downloadId`,`notificationId`,`fileName`,`fileUrl`,`progress`,`isPaused`,`downloadedBytes`,`totalBytes`,`downloadSpeed`) VALUES (?,?,?,?,?,?,?,?,?)");
                    try {
                        t7.d_2.a(_stmt, downloadEntity);
                        _stmt.k0();
                    } catch (Throwable th) {
                        try {
                            throw th;
                        } finally {
                            d8.f_2.z(_stmt, th);
                        }
                    }
                    d8.f_2.z(_stmt, null);
                }
                return z7.n_2.a;
        }
    }
}
