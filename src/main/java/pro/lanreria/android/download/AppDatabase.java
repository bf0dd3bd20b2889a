/*
 * A Room database for downloads, reached through one instance per process that is built on first
 * use.
 */
package pro.lanreria.android.download;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import app.download.store.DownloadDao;

public abstract class AppDatabase extends RoomDatabase {
  public static volatile AppDatabase INSTANCE;
  public abstract DownloadDao downloadDao();

  // One database per process, built on first use from the application context.
  public static AppDatabase getDatabase(Context context) {
    // Double-checked locking: the volatile read skips the lock once the database exists, and the
    // second check inside the lock stops two threads from each building one.
    if (INSTANCE == null) {
      synchronized (AppDatabase.class) {
        if (INSTANCE == null) {
          INSTANCE = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "download_database").build();
        }
      }
    }
    return INSTANCE;
  }
}
