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

import androidx.lifecycle.m0_2;

import builders.DownloadRequestBuilder;

import compat.ApiLevelCompat;

import core.DownloaderCore;

import coroutines.Continuation;

import dispatch.Dispatchers;
import dispatch.JobImpl;

import fileio.FileOps;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import notifications.DownloadChannel;

import notifycompat.NotificationBuilder;

import queue.DownloadQueue;
import queue.DownloadTask;

import refs.NumberRef;
import refs.ObjectRef;

import request.DownloadRequest;

import runtime.Calls;
import runtime.Lazy;
import runtime.RuntimeHelpers;
import runtime.Unit;

import scheduling.IoDispatcher;

import scopes.ContextScope;

import startup.DownloaderInit;

import suspension.CoroutineSingletons;

import tasks.DownloadCompleteListener;
import tasks.DownloadProgressListener;
import tasks.DownloadStateListener;
import tasks.NotificationUpdateJob;
import tasks.ServiceInitJob;
import tasks.ServiceMonitorJob;
import tasks.StartDownloadJob;

import text.StringBuilders;

public final class DownloadServiceExt extends Service {

    public static final int NO_FLAGS = 0;
    public final ContextScope scope;
    public final Lazy notificationManager;
    public final LinkedHashMap downloadIds = new LinkedHashMap();
    public final LinkedHashSet pausedUrls = new LinkedHashSet();
    public boolean running = true;
    public long lastUpdateTime;
    public final long updateIntervalMs;

    public DownloadServiceExt() {
        final IoDispatcher dispatcher = Dispatchers.IO;
        final JobImpl job = new JobImpl(null);
        dispatcher.getClass();
        scope = RuntimeHelpers.createScope(Calls.plus(dispatcher, job));
        notificationManager = RuntimeHelpers.lazyOf(new m0_2(6, this));
        running = true;
        updateIntervalMs = 5000L;
    }

    public static final void publishFile(DownloadServiceExt ext, String str, File file) {
        ext.getClass();
        try {
            // From API 29 the file goes through MediaStore; older devices copy into the public
            // Downloads folder and ask the media scanner to index it.
            if (Build.VERSION.SDK_INT >= 29) {
                ext.saveToMediaStore(file, str);
            } else {
                File file2 = resolveChild(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), str);
                FileOps.copyTo(file, file2);
                MediaScannerConnection.scanFile(ext.getApplicationContext(), new String[]{file2.getAbsolutePath()}, null, null);
            }
        } finally {
            // The cache copy is deleted whether publishing succeeds or throws.
            file.delete();
        }
    }

    public static final void startDownload(DownloadServiceExt ext, String str, String str2) {
        ext.getClass();
        File file = resolveChild(ext.getApplicationContext().getExternalCacheDir(), str2);
        // The truncated clock value serves as the notification id and is passed to every listener
        // so their updates target this same notification.
        int currentTimeMillis = (int) System.currentTimeMillis();
        ext.startForeground(currentTimeMillis, ext.buildNotification(0, str2, ""));
        NumberRef progressRef = new NumberRef();
        NumberRef lastBytesRef = new NumberRef();
        final NumberRef lastTimeRef = new NumberRef();
        final ObjectRef speedRef = new ObjectRef();
        speedRef.element = "0 KB/s";
        final DownloadRequestBuilder requestBuilder = new DownloadRequestBuilder(str, file.getParent(), file.getName());
        final DownloadQueue queue = DownloadQueue.getInstance();
        
        final DownloadRequest request = new DownloadRequest(requestBuilder);
        
        request.startListener = new DownloadStateListener(ext, str, str2, currentTimeMillis);
        request.pauseListener = new DownloadStateListener(ext, str, str2, currentTimeMillis);
        request.progressListener = new DownloadProgressListener(lastTimeRef, lastBytesRef, speedRef, progressRef, ext, str2, currentTimeMillis, str);
        request.completeListener = new DownloadCompleteListener(ext, str2, file, currentTimeMillis, str);
        // The request id is the hash code of the hex MD5 of "url/dirPath/fileName"
        String separator = File.separator;
        String idSource = StringBuilders.of(request.url).append(separator).append(request.dirPath).append(separator).append(request.fileName).toString();
        byte[] digest;
        try {
            digest = MessageDigest.getInstance("MD5").digest(idSource.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("NoSuchAlgorithmException", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("UnsupportedEncodingException", e);
        }
        StringBuilder hex = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            int value = b & 0xff;
            // Pads bytes below 16, e.g. 0x0a becomes "0a" rather than "a", so every byte adds
            // exactly two hex digits.
            if (value < 16) {
                hex.append("0");
            }
            hex.append(Integer.toHexString(value));
        }
        // The id is the hash code of the 32-character hex string, so the same url, folder and file
        // name always give the same id, and the put below replaces any earlier request stored
        // under it.
        request.downloadId = hex.toString().hashCode();
        final Integer hash = request.downloadId;
        ((Map) queue.requestMap).put(hash, request);
        // Status 1 is set before the task is submitted; RESUME sets the same value before
        // resubmitting.
        request.status = 1;
        request.sequenceNumber = ((AtomicInteger) queue.sequenceGenerator).incrementAndGet();
        DownloaderCore.getInstance().executorSupplier.downloadExecutor.submit(new DownloadTask(request));
        // Pause and resume look the download up by url, so a second start of the same url
        // overwrites this mapping.
        ext.downloadIds.put(str, hash);
    }

    // Bits of i mark the arguments that fall back to their defaults
    public static Object updateNotification(DownloadServiceExt ext, String url, String fileName, int threads, long version, long timeoutMs, int connectTimeout, boolean close, String apiToken, Continuation continuation, int i) {
        // Bit 8 resets version, 16 timeout, 32 connectTimeout, 64 close and 256 apiToken; e.g. i =
        // 24 zeroes version and timeout. Bits 1, 2, 4 and 128 are not read, so url, fileName and
        // threads are always taken as passed.
        long versionValue = (i & 8) != 0 ? 0L : version;
        long timeoutValue = (i & 16) != 0 ? 0L : timeoutMs;
        int connectTimeoutValue = (i & 32) != 0 ? 0 : connectTimeout;
        boolean closeValue = (i & 64) != 0 ? false : close;
        String apiTokenValue = (i & 256) != 0 ? "" : apiToken;
        ext.getClass();
        // Hands COROUTINE_SUSPENDED back to the caller while the job is suspended, otherwise Unit
        // once it has finished.
        return Calls.withContext(Dispatchers.IO, new NotificationUpdateJob(ext, threads, fileName, url, connectTimeoutValue, closeValue, versionValue, timeoutValue, apiTokenValue, null), continuation) == CoroutineSingletons.COROUTINE_SUSPENDED ? CoroutineSingletons.COROUTINE_SUSPENDED : Unit.INSTANCE;
    }

    public final Notification buildNotification(int i, String str, String str2) {
        Intent intent = new Intent(this, DownloadActivity.class);
        // FLAG_IMMUTABLE is required for pending intents from API 31; request code 0 with the same
        // intent makes every notification share one PendingIntent.
        PendingIntent activity = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationBuilder builder = new NotificationBuilder(this, "download_channel");
        builder.setContentTitle(str);
        builder.contentIntent = activity;
        builder.notification.icon = android.R.drawable.stat_sys_download;
        builder.setFlag(8, true);
        // At 100 or more the completion text replaces the progress bar, flag 16 is set and flag 2
        // is cleared; below that flag 2 stays set.
        if (i >= 100) {
            builder.setContentText("\u062f\u0627\u0646\u0644\u0648\u062f \u062a\u06a9\u0645\u06cc\u0644 \u0634\u062f \u2705");
            builder.setFlag(16, true);
            builder.setFlag(2, false);
        } else {
            if (str2.length() > 0) {
                builder.setContentText(i + "% \u062f\u0631 \u062d\u0627\u0644 \u062f\u0627\u0646\u0644\u0648\u062f... (" + str2 + ")");
            } else {
                builder.setContentText(i + "% \u062f\u0631 \u062d\u0627\u0644 \u062f\u0627\u0646\u0644\u0648\u062f...");
            }
            builder.progressMax = 100;
            builder.progress = i;
            builder.progressIndeterminate = false;
            builder.setFlag(2, true);
        }
        Notification notificationA = builder.build();
        Calls.checkNotNullExpressionValue(notificationA, "build(...)");
        return notificationA;
    }

    public final void pauseDownload(String str) {
        Integer num = (Integer) this.downloadIds.get(str);
        if (num != null) {
            int iIntValue = num.intValue();
            DownloadRequest request = (DownloadRequest) ((Map) DownloadQueue.getInstance().requestMap).get(iIntValue);
            if (request != null) {
                request.status = 3;
            }
            // The url is marked paused whenever its id is known, even if the queue has dropped the
            // request.
            this.pausedUrls.add(str);
        }
    }

    public final void saveToMediaStore(File file, String str) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("_display_name", str);
            contentValues.put("mime_type", "application/octet-stream");
            // The entry stays pending, hidden from other apps, until the copy has finished and the
            // flag is cleared below.
            contentValues.put("is_pending", 1);
            ContentResolver contentResolver = getApplicationContext().getContentResolver();
            Uri uriInsert = contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
            if (uriInsert == null) {
                throw new IOException("Failed to create new MediaStore record");
            }
            OutputStream outputStreamOpenOutputStream = contentResolver.openOutputStream(uriInsert);
            if (outputStreamOpenOutputStream != null) {
                try {
                    FileInputStream fileInputStream = new FileInputStream(file);
                    try {
                        // If the copy throws, the flag is never cleared and the error is rethrown;
                        // the input stream is closed before the output stream.
                        Calls.copyStream(fileInputStream, outputStreamOpenOutputStream, 8192);
                    } catch (Throwable copyError) {
                        RuntimeHelpers.closeFinally(fileInputStream, copyError);
                        throw copyError;
                    }
                    RuntimeHelpers.closeFinally(fileInputStream, null);
                } catch (Throwable writeError) {
                    RuntimeHelpers.closeFinally(outputStreamOpenOutputStream, writeError);
                    throw writeError;
                }
                RuntimeHelpers.closeFinally(outputStreamOpenOutputStream, null);
                contentValues.clear();
                contentValues.put("is_pending", 0);
                contentResolver.update(uriInsert, contentValues, null, null);
            } else {
                contentValues.clear();
                contentValues.put("is_pending", 0);
                contentResolver.update(uriInsert, contentValues, null, null);
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        getApplicationContext();
        DownloaderInit.initialize();
        // Notification channels exist only from API 26, so older devices skip this.
        if (Build.VERSION.SDK_INT >= 26) {
            ApiLevelCompat.prepareNotificationChannel();
            NotificationChannel notificationChannelC = DownloadChannel.create();
            ((NotificationManager) this.notificationManager.getValue()).createNotificationChannel(notificationChannelC);
        }
        Calls.launch(this.scope, null, new ServiceInitJob(this, null), 3);
        Calls.launch(this.scope, null, new ServiceMonitorJob(this, null), 3);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Cancelling the scope also stops the jobs launched in onCreate and StartDownloadJob.
        RuntimeHelpers.cancelScope(this.scope);
    }

    @Override
    public final int onStartCommand(Intent intent, int i, int i2) {
        String action = intent != null ? intent.getAction() : null;
        String stringExtra = intent != null ? intent.getStringExtra("fileName") : null;
        String stringExtra2 = intent != null ? intent.getStringExtra("url") : null;
        if (action != null) {
            // Switches on the action's hash code; the equals check in each case guards against a
            // different string with the same hash.
            switch (action.hashCode()) {
                case -1881097171:
                    if (action.equals("RESUME") && stringExtra2 != null) {
                        Integer num = (Integer) this.downloadIds.get(stringExtra2);
                        if (num != null) {
                            int iIntValue = num.intValue();
                            DownloadRequest request = (DownloadRequest) ((Map) DownloadQueue.getInstance().requestMap).get(iIntValue);
                            if (request != null) {
                                request.status = 1;
                                DownloaderCore.getInstance().executorSupplier.downloadExecutor.submit(new DownloadTask(request));
                            }
                            // The url leaves pausedUrls even when the queue no longer holds its
                            // request.
                            this.pausedUrls.remove(stringExtra2);
                        }
                    }
                    break;
                case 75902422:
                    if (action.equals("PAUSE") && stringExtra2 != null) {
                        pauseDownload(stringExtra2);
                    }
                    break;
                case 79219778:
                    if (action.equals("START") && stringExtra2 != null && stringExtra != null) {
                        Calls.launch(this.scope, null, new StartDownloadJob(this, stringExtra2, stringExtra, null), 3);
                    }
                    break;
            }
        }
        // A killed service is not restarted, so a null intent only comes through the null checks
        // above.
        return START_NOT_STICKY;
    }

    // Resolves name under base and rejects names that lead outside of it
    private static File resolveChild(File base, String name) {
        File child = new File(base, name);
        try {
            // A null base stands for the working directory, matching how new File(null, name)
            // resolves the child.
            String rootPath = (base != null ? base : new File("")).getCanonicalPath();
            String prefix = rootPath.endsWith(File.separator) ? rootPath : rootPath + File.separator;
            // The prefix ends with a separator so that a sibling such as "/a/bc" does not pass for
            // base "/a/b"; a name like "../x" resolves outside and is rejected.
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
        throw (T) thrown;
    }
}
