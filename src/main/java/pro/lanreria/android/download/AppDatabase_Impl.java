package pro.lanreria.android.download;

import app.download.store.DownloadDao;
import app.download.store.DownloadDatabaseCallback;

import i1.n0_2;
import i1.o_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {
  public volatile DownloadDao _downloadDao;

  /**
   * Registers the single table "downloads", with no shadow or view tables.
   */
  @Override
  public final o_2 d() {
    final HashMap _shadowTables = new HashMap<>(0);
    final HashMap _viewTables = new HashMap<>(0);
    return new o_2(this, _shadowTables, _viewTables, "downloads");
  }

  @Override
  public final n0_2 e() {
    return new DownloadDatabaseCallback(this);
  }

  /**
   * No automatic migrations are returned, whatever specs are passed in.
   */
  @Override
  public final List g(
      final LinkedHashMap autoMigrationSpecs) {
    final List _autoMigrations = new ArrayList<>();
    return _autoMigrations;
  }

  @Override
  public final Set j() {
    return new HashSet<>();
  }

  @Override
  public final Map k() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(DownloadDao.class, Collections.emptyList());
    return _typeConvertersMap;
  }

  @Override
  public final DownloadDao downloadDao() {
    // Double-checked lazy creation. The volatile field lets the fast path skip locking, and the
    // re-check under the lock ensures only one DownloadDao is built.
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
}
