/*
 * Runs as an Android started service that downloads files named by intents, shows progress in a
 * foreground notification and copies results into the shared Downloads collection. onStartCommand
 * turns START, PAUSE and RESUME intents into work: START launches a job in the service's IO
 * coroutine scope, while PAUSE and RESUME change the status of a request held in the downloader's
 * shared queue map, and RESUME also resubmits it. startDownload places each file in the external
 * cache directory, registers its request under an id derived from URL and path, and records the
 * url-to-id pair in downloadIds, which pause and resume then consult. publishFile moves a file
 * from the cache into public storage. onCreate must run before any command because it initializes
 * the downloader and the notification channel, and onDestroy cancels the coroutine scope.
 */
package pro.lanreria.android.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;

import androidx.core.app.NotificationCompat;

import channels.ChannelHelper;

import com.downloader.PRDownloader;
import com.downloader.Status;
import com.downloader.core.Core;
import com.downloader.internal.DownloadRequestQueue;
import com.downloader.internal.DownloadRunnable;
import com.downloader.request.DownloadRequest;
import com.downloader.request.DownloadRequestBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.concurrent.CancellationException;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.JobImpl;

import tasks.DownloadCompleteListener;
import tasks.DownloadProgressListener;
import tasks.DownloadStateListener;
import tasks.NotificationUpdateJob;
import tasks.ServiceInitJob;
import tasks.ServiceMonitorJob;
import tasks.StartDownloadJob;

public final class DownloadServiceExt extends Service {

    public static final int NO_FLAGS = 0;
    /**
     * IO-dispatched scope with its own job, so cancelling it in onDestroy stops every coroutine
     * launched from onCreate and onStartCommand.
     */
    public final CoroutineScope scope;
    /**
     * Lazy because getSystemService needs the service's base context, which is attached only after
     * construction; the first read happens in onCreate.
     */
    public final Lazy notificationManager;
    /**
     * Maps a download URL to the id under which its request sits in
     * DownloadRequestQueue.currentRequestMap; a second start of the same URL overwrites the entry.
     */
    public final LinkedHashMap downloadIds = new LinkedHashMap();
    /**
     * URLs paused through pauseDownload; RESUME removes them again.
     */
    public final LinkedHashSet pausedUrls = new LinkedHashSet();
    public boolean running = true;
    public long lastUpdateTime;
    public final long updateIntervalMs;

    public DownloadServiceExt() {
        final CoroutineDispatcher dispatcher = Dispatchers.getIO();
        final JobImpl job = new JobImpl(null);
        scope = CoroutineScopeKt.CoroutineScope(dispatcher.plus(job));
        notificationManager = LazyKt.lazy(() -> (NotificationManager) getSystemService(NOTIFICATION_SERVICE));
        running = true;
        updateIntervalMs = 5000L;
    }

    /**
     * On Android 10 and later the file goes through MediaStore because scoped storage blocks
     * direct writes to the public folder; older versions copy into the public Downloads directory
     * and ask the media scanner to index the copy so other apps see it. copyTo is called with
     * overwrite false, so an existing file of the same name makes it throw. The finally block
     * deletes the cache file whether publishing succeeds or throws.
     */
    public static final void publishFile(DownloadServiceExt ext, String fileName, File file) {
        ext.getClass();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ext.saveToMediaStore(file, fileName);
            } else {
                // resolveChild throws if fileName climbs out of Downloads, for example through
                // "..".
                File destFile = resolveChild(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName);
                FilesKt.copyTo(file, destFile, false, 8192);
                MediaScannerConnection.scanFile(ext.getApplicationContext(), new String[]{destFile.getAbsolutePath()}, null, null);
            }
        } finally {
            file.delete();
        }
    }

    public static final void startDownload(DownloadServiceExt ext, String url, String fileName) {
        // The download lands in the app's external cache directory first; resolveChild stops a
        // name such as "../x" from escaping it.
        File file = resolveChild(ext.getApplicationContext().getExternalCacheDir(), fileName);
        // The id is the current time in milliseconds cut to its low 32 bits, so each download
        // normally gets its own notification.
        int notificationId = (int) System.currentTimeMillis();
        // Goes foreground before the request is queued, showing 0 percent and no speed text.
        ext.startForeground(notificationId, ext.buildNotification(0, fileName, ""));
        // These Ref holders are mutable cells shared with the progress listener, letting it keep
        // progress, last byte count, last timestamp and speed text across callbacks.
        Ref.IntRef progressRef = new Ref.IntRef();
        Ref.LongRef lastBytesRef = new Ref.LongRef();
        final Ref.LongRef lastTimeRef = new Ref.LongRef();
        final Ref.ObjectRef<String> speedRef = new Ref.ObjectRef<>();
        speedRef.element = "0 KB/s";
        final DownloadRequestBuilder requestBuilder = new DownloadRequestBuilder(url, file.getParent(), file.getName());
        final DownloadRequestQueue queue = DownloadRequestQueue.getInstance();
        
        final DownloadRequest request = new DownloadRequest(requestBuilder);
        
        // The same listener type serves start or resume and pause, built with identical arguments.
        request.onStartOrResumeListener = new DownloadStateListener(ext, url, fileName, notificationId);
        request.onPauseListener = new DownloadStateListener(ext, url, fileName, notificationId);
        request.onProgressListener = new DownloadProgressListener(lastTimeRef, lastBytesRef, speedRef, progressRef, ext, fileName, notificationId, url);
        request.onDownloadListener = new DownloadCompleteListener(ext, fileName, file, notificationId, url);
        // The request id is the hash code of the hex MD5 of "url/dirPath/fileName"
        String idSource = new StringBuilder(request.url).append(File.separator).append(request.dirPath).append(File.separator).append(request.fileName).toString();
        byte[] digest;
        try {
            digest = MessageDigest.getInstance("MD5").digest(idSource.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("NoSuchAlgorithmException", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("UnsupportedEncodingException", e);
        }
        // Each byte is masked to 0..255 and padded to two hex digits, e.g. byte -1 gives "ff" and
        // byte 5 gives "05", so the digest always becomes 32 characters before hashCode folds it
        // into an int. The same URL, folder and name therefore always give the same id.
        StringBuilder hex = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            int value = b & 0xff;
            if (value < 16) {
                hex.append("0");
            }
            hex.append(Integer.toHexString(value));
        }
        request.downloadId = hex.toString().hashCode();
        final Integer downloadId = request.downloadId;
        // Registering the request before submitting it lets pauseDownload and RESUME find it by id
        // while it runs.
        queue.currentRequestMap.put(downloadId, request);
        // QUEUED is set before the task is submitted; RESUME sets the same value before
        // resubmitting.
        request.status = Status.QUEUED;
        Core.getInstance().getExecutorSupplier().forDownloadTasks().submit(new DownloadRunnable(request));
        // Stored only after submission; a pause for this URL that arrives earlier finds no id and
        // does nothing.
        ext.downloadIds.put(url, downloadId);
    }

    // Bits of mask mark the arguments that fall back to their defaults
    public static Object updateNotification(DownloadServiceExt ext, String url, String fileName, int notificationId, long downloaded, long total, int progress, boolean paused, String speed, Continuation continuation, int mask) {
        // Bit 8 resets downloaded, 16 total, 32 progress, 64 paused and 256 speed; e.g. mask = 24
        // zeroes downloaded and total. Bits 1, 2, 4 and 128 are not read, so url, fileName and
        // notificationId are always taken as passed.
        long downloadedValue = (mask & 8) != 0 ? 0L : downloaded;
        long totalValue = (mask & 16) != 0 ? 0L : total;
        int progressValue = (mask & 32) != 0 ? 0 : progress;
        boolean pausedValue = (mask & 64) != 0 ? false : paused;
        String speedValue = (mask & 256) != 0 ? "" : speed;
        ext.getClass();
        // Returns COROUTINE_SUSPENDED when withContext suspends, so the caller's state machine
        // resumes later; otherwise the work has finished and Unit is returned.
        return BuildersKt.withContext(Dispatchers.getIO(), new NotificationUpdateJob(ext, notificationId, fileName, url, progressValue, pausedValue, downloadedValue, totalValue, speedValue, null), continuation) == CoroutineSingletons.COROUTINE_SUSPENDED ? CoroutineSingletons.COROUTINE_SUSPENDED : Unit.INSTANCE;
    }

    public final Notification buildNotification(int progress, String fileName, String speed) {
        Intent intent = new Intent(this, DownloadActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse one PendingIntent that
        // opens DownloadActivity; FLAG_IMMUTABLE is required for PendingIntents on Android 12 and
        // later.
        PendingIntent activity = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        // On Android 8 and later the notification shows only if a channel with this id has been
        // registered.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "download_channel");
        builder.setContentTitle(fileName);
        builder.setContentIntent(activity);
        builder.setSmallIcon(android.R.drawable.stat_sys_download);
        // Frequent progress updates reuse the notification without sounding or vibrating again.
        builder.setOnlyAlertOnce(true);
        // At 100 or more the completion text replaces the progress bar and the notification can be
        // swiped away; below that it stays ongoing.
        if (progress >= 100) {
            builder.setContentText("\u062f\u0627\u0646\u0644\u0648\u062f \u062a\u06a9\u0645\u06cc\u0644 \u0634\u062f \u2705");
            builder.setAutoCancel(true);
            builder.setOngoing(false);
        } else {
            // An empty speed string, such as the one startDownload passes first, leaves the speed
            // suffix out.
            if (speed.length() > 0) {
                builder.setContentText(progress + "% \u062f\u0631 \u062d\u0627\u0644 \u062f\u0627\u0646\u0644\u0648\u062f... (" + speed + ")");
            } else {
                builder.setContentText(progress + "% \u062f\u0631 \u062d\u0627\u0644 \u062f\u0627\u0646\u0644\u0648\u062f...");
            }
            builder.setProgress(100, progress, false);
            builder.setOngoing(true);
        }
        Notification notification = builder.build();
        Intrinsics.checkNotNullExpressionValue(notification, "build(...)");
        return notification;
    }

    /**
     * A URL with no stored id is ignored. With an id, the queued request is marked PAUSED, and the
     * URL is recorded as paused even when the request has already left the queue map.
     */
    public final void pauseDownload(String url) {
        Integer storedId = (Integer) this.downloadIds.get(url);
        if (storedId != null) {
            int downloadId = storedId.intValue();
            DownloadRequest request = DownloadRequestQueue.getInstance().currentRequestMap.get(downloadId);
            if (request != null) {
                request.status = Status.PAUSED;
            }
            this.pausedUrls.add(url);
        }
    }

    /**
     * IS_PENDING set to 1 hides the new Downloads entry from other apps while bytes are written;
     * it is cleared once the output stream has been handled, or straight away when no stream could
     * be opened. closeFinally closes each stream and attaches any close failure to the copy error.
     * Every throwable, including the IOException for a failed insert, is rethrown unchanged by
     * sneakyThrow. MediaStore.Downloads exists only from Android 10, which is the only branch in
     * publishFile that calls this.
     */
    public final void saveToMediaStore(File file, String fileName) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "application/octet-stream");
            contentValues.put(MediaStore.MediaColumns.IS_PENDING, 1);
            ContentResolver contentResolver = getApplicationContext().getContentResolver();
            Uri itemUri = contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
            if (itemUri == null) {
                throw new IOException("Failed to create new MediaStore record");
            }
            OutputStream outputStream = contentResolver.openOutputStream(itemUri);
            if (outputStream != null) {
                try {
                    FileInputStream fileInputStream = new FileInputStream(file);
                    try {
                        ByteStreamsKt.copyTo(fileInputStream, outputStream, 8192);
                    } catch (Throwable copyError) {
                        CloseableKt.closeFinally(fileInputStream, copyError);
                        throw copyError;
                    }
                    CloseableKt.closeFinally(fileInputStream, null);
                } catch (Throwable writeError) {
                    CloseableKt.closeFinally(outputStream, writeError);
                    throw writeError;
                }
                CloseableKt.closeFinally(outputStream, null);
                contentValues.clear();
                contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0);
                contentResolver.update(itemUri, contentValues, null, null);
            } else {
                contentValues.clear();
                contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0);
                contentResolver.update(itemUri, contentValues, null, null);
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // Returning null makes the service startable but not bindable.
        return null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // The downloader is initialized here, before any START intent can reach startDownload and
        // use its shared queue and executor.
        PRDownloader.initialize(getApplicationContext());
        // Notification channels exist only from Android 8.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = ChannelHelper.createChannel();
            ((NotificationManager) this.notificationManager.getValue()).createNotificationChannel(channel);
        }
        // Both jobs run in the service scope, so onDestroy stops them.
        BuildersKt.launch(this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ServiceInitJob(this, null));
        BuildersKt.launch(this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ServiceMonitorJob(this, null));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        CoroutineScopeKt.cancel(this.scope, (CancellationException) null);
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent leaves action, name and URL null, and the method just returns.
        String action = intent != null ? intent.getAction() : null;
        String fileName = intent != null ? intent.getStringExtra("fileName") : null;
        String url = intent != null ? intent.getStringExtra("url") : null;
        if (action != null) {
            // Each case is reached by the action's hash code, and equals then confirms the action,
            // so a different string with the same hash does nothing.
            switch (action.hashCode()) {
                case -1881097171:
                    if (action.equals("RESUME") && url != null) {
                        Integer storedId = (Integer) this.downloadIds.get(url);
                        if (storedId != null) {
                            int downloadId = storedId.intValue();
                            DownloadRequest request = DownloadRequestQueue.getInstance().currentRequestMap.get(downloadId);
                            if (request != null) {
                                // Resuming reuses the paused request object: status goes back to
                                // QUEUED and a fresh runnable is submitted, as startDownload does
                                // for a new request.
                                request.status = Status.QUEUED;
                                Core.getInstance().getExecutorSupplier().forDownloadTasks().submit(new DownloadRunnable(request));
                            }
                            this.pausedUrls.remove(url);
                        }
                    }
                    break;
                case 75902422:
                    if (action.equals("PAUSE") && url != null) {
                        pauseDownload(url);
                    }
                    break;
                case 79219778:
                    if (action.equals("START") && url != null && fileName != null) {
                        // The start runs as a coroutine in the service scope, so onStartCommand
                        // returns without waiting for it.
                        BuildersKt.launch(this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new StartDownloadJob(this, url, fileName, null));
                    }
                    break;
            }
        }
        // START_NOT_STICKY tells the system not to recreate the service with a null intent after
        // it is killed.
        return START_NOT_STICKY;
    }

    // Resolves name under base and rejects names that lead outside of it
    private static File resolveChild(File base, String name) {
        // A null base resolves against the process's current directory, as java.io.File does.
        File child = new File(base, name);
        try {
            String rootPath = (base != null ? base : new File("")).getCanonicalPath();
            // The added separator makes a sibling folder fail the check, e.g. base "/cache" and
            // name "../cache2/x" give "/cache2/x", which does not start with "/cache/".
            String prefix = rootPath.endsWith(File.separator) ? rootPath : rootPath + File.separator;
            if (!child.getCanonicalPath().startsWith(prefix)) {
                throw new IllegalArgumentException("File name leads outside of its folder: " + name);
            }
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
        return child;
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased at runtime, so a checked exception leaves undeclared; the
        // return type only lets callers write "throw sneakyThrow(e)".
        throw (T) thrown;
    }
}
