/*
 * Supplies the Room plumbing for AppDatabase. It builds an invalidation tracker over the downloads
 * table and an open delegate from DownloadDatabaseCallback, declares no auto-migrations or specs,
 * and creates one DownloadDao lazily. Clearing also names only downloads, and
 * initInvalidationTracker passes a connection on to Room's protected set-up.
 */
package pro.lanreria.android.download;

import app.download.store.DownloadDao;
import app.download.store.DownloadDatabaseCallback;

import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;
import androidx.sqlite.SQLiteConnection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {
  public volatile DownloadDao _downloadDao;

  @Override
  public final InvalidationTracker createInvalidationTracker() {
    final HashMap _shadowTables = new HashMap<>(0);
    final HashMap _viewTables = new HashMap<>(0);
    // Only downloads is watched, with no shadow or view tables, so change notices cover that one
    // table.
    return new InvalidationTracker(this, _shadowTables, _viewTables, "downloads");
  }

  @Override
  public final RoomOpenDelegate createOpenDelegate() {
    // The open delegate is a DownloadDatabaseCallback that is given this database.
    return new DownloadDatabaseCallback(this);
  }

  @Override
  public final List getAutoMigrations(
      final Map autoMigrationSpecs) {
    final List _autoMigrations = new ArrayList<>();
    return _autoMigrations;
  }

  @Override
  public final Set getRequiredAutoMigrationSpecs() {
    return new HashSet<>();
  }

  @Override
  public final Map getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // DownloadDao is listed with an empty list, so it needs no type converters.
    _typeConvertersMap.put(DownloadDao.class, Collections.emptyList());
    return _typeConvertersMap;
  }

  @Override
  public final DownloadDao downloadDao() {
    // Uses the same double-checked pattern as getDatabase. The volatile field allows the lock-free
    // fast path, and each database shares a single DAO.
    if (_downloadDao != null) {
      return _downloadDao;
    } else {
      synchronized(this) {
        if(_downloadDao == null) {
          _downloadDao = new DownloadDao(this);
        }
        return _downloadDao;
      }
    }
  }

  @Override
  public void clearAllTables() {
    // Only downloads is listed, so it is the one table this clears.
    performClear(false, "downloads");
  }

  // The schema callback lives in another package, so it reaches the protected tracker set-up here
  public final void initInvalidationTracker(SQLiteConnection connection) {
    internalInitInvalidationTracker(connection);
  }
}
