package pro.lanreria.android.download;

import app.download.store.DownloadDao;

import database.DatabaseHolder;

import i1.i0_2;

public abstract class AppDatabase extends i0_2 {
  /**
   * volatile, so an instance set on one thread is seen by readers on other threads.
   */
  public static volatile AppDatabase INSTANCE;
  public static final DatabaseHolder HOLDER = new DatabaseHolder();
  public abstract DownloadDao downloadDao();
}
