/*
 * A foreground Android service that runs file downloads keyed by URL and shows their progress as
 * notifications. Intents carry an action plus "url" and "fileName" extras, and onStartCommand
 * dispatches them. START creates a DownloadTask2, records it in activeDownloads and launches
 * RunDownloadJob on the IO scope. The other actions act on the in-memory task when one exists and
 * launch a URL-only job when it does not; CANCEL does both. The companion's saveDownloadedFile
 * moves a finished temp file into shared storage, choosing the route by API level and extension,
 * and falls back to app-specific storage on any failure; resolveInside keeps every destination
 * inside its directory.
 */
package pro.lanreria.android.download

import androidx.core.app.NotificationCompat

import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.media.MediaScannerConnection
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Environment
import android.os.IBinder
import android.provider.MediaStore
import android.util.Log

import app.download.store.ResumeDownloadRecord
import app.download.store.CancelDownloadJob
import app.download.store.RetryDownloadJob
import app.download.store.DownloadTask2
import app.download.store.PauseDownloadJob
import app.download.store.ResumeUnfinishedJobs
import app.download.store.RunDownloadJob
import app.download.store.StartDownloadJob

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import channels.ChannelHelper

import java.io.File
import java.io.FileInputStream
import java.io.IOException

class DownloadServiceExt2 : Service() {

    /**
     * Holds at most one task per URL. startDownload refuses a URL already present, and only CANCEL
     * and onDestroy remove entries.
     */
    val activeDownloads = mutableMapOf<String, DownloadTask2>()
    /**
     * SupervisorJob stops one failed job from cancelling the others, and Dispatchers.IO suits
     * blocking network and file work; onDestroy cancels the whole scope.
     */
    val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    override fun onCreate() {
        super.onCreate()
        createNotificationChannel()
        // This runs on every creation of the service, off the main thread. Because onStartCommand
        // returns START_NOT_STICKY, the system does not recreate a killed service on its own.
        scope.launch { ResumeUnfinishedJobs(this@DownloadServiceExt2) }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent leaves the action null, so no branch matches; unknown actions are ignored
        // in the same way.
        val action = intent?.action
        val fileName = intent?.getStringExtra("fileName")
        val url = intent?.getStringExtra("url")

        when (action) {
            "START" -> {
                // Both extras are required, and a START missing either one is dropped without
                // notice.
                if (url != null && fileName != null) startDownload(url, fileName)
            }
            "PAUSE" -> {
                if (url != null) {
                    // The lookup matches the exact URL string that START stored, so a differently
                    // written URL finds no task.
                    val task = activeDownloads[url]
                    task?.pause()
                    // With no in-memory task for this URL, PAUSE marks the stored row paused and
                    // shows it in the row's notification.
                    if (task == null) {
                        scope.launch { PauseDownloadJob(this@DownloadServiceExt2, url) }
                    }
                }
            }
            "CANCEL" -> {
                if (url != null) {
                    val task = activeDownloads[url]
                    task?.cancel()
                    // Removing the entry lets a later START for the same URL create a fresh task
                    // instead of stopping at the containsKey guard. CancelDownloadJob runs whether
                    // or not a task was found.
                    activeDownloads.remove(url)
                    scope.launch { CancelDownloadJob(this@DownloadServiceExt2, url) }
                }
            }
            "RETRY" -> {
                if (url != null) {
                    // RETRY never checks activeDownloads and passes only the URL.
                    scope.launch { RetryDownloadJob(this@DownloadServiceExt2, url) }
                }
            }
            "RESUME" -> {
                if (url != null) {
                    val task = activeDownloads[url]
                    if (task != null) {
                        // The flag is cleared on the main thread right away, before the record
                        // update is launched.
                        task.paused = false
                        val service = task.service
                        // The task's copy loop goes on by itself; ResumeDownloadRecord stores the row
                        // as no longer paused.
                        service.scope.launch { ResumeDownloadRecord(service, task) }
                    } else {
                        // Unlike START, this path needs no fileName, only the URL.
                        scope.launch { StartDownloadJob(this@DownloadServiceExt2, url) }
                    }
                }
            }
        }
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null
    override fun onDestroy() {
        super.onDestroy()
        // The scope is cancelled first so launched jobs stop, then each remaining task is
        // cancelled and the map is emptied.
        scope.cancel()
        activeDownloads.values.forEach { it.cancel() }
        activeDownloads.clear()
    }

    fun startDownload(url: String, fileName: String) {
        // A duplicate START for a running URL returns here, before any task, job or foreground
        // notification is created.
        if (activeDownloads.containsKey(url)) return
        // toInt keeps only the low 32 bits of the millisecond clock, so the id may be negative.
        // The same id goes to the task and to startForeground.
        val notificationId = System.currentTimeMillis().toInt()
        val task = DownloadTask2(this, url, fileName, notificationId)
        activeDownloads[url] = task

        // Each call to startDownload passes its own id to startForeground, which makes the newest
        // download's notification the service's foreground one.
        scope.launch { RunDownloadJob(task, this@DownloadServiceExt2, url) }

        val intent = Intent(this, DownloadActivity::class.java)
        // Request code 0 with FLAG_UPDATE_CURRENT means every notification in this class shares
        // one PendingIntent to DownloadActivity. API 31 and later require the explicit
        // FLAG_IMMUTABLE.
        val pendingIntent = PendingIntent.getActivity(
            this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        // This is the starting state: 0 of 100, ongoing, and alerting only once, so later updates
        // posted with the same id stay silent.
        val builder = NotificationCompat.Builder(this, "download_channel").apply {
            this.setContentTitle(fileName)
                .setContentIntent(pendingIntent)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setOnlyAlertOnce(true)
                .setContentText("0% در حال دانلود...")
                .setProgress(100, 0, false)
                .setOngoing(true)

        }

        startForeground(notificationId, builder.build())
    }

    /**
     * Rebuilds the whole notification on each call and posts it with notify, which replaces
     * whatever notification already carries that id.
     */
    fun updateNotification(
        fileName: String,
        progress: Int,
        notificationId: Int,
        speed: String = "",
        paused: Boolean = false
    ) {
        val intent = Intent(this, DownloadActivity::class.java)
        val pendingIntent =
            PendingIntent.getActivity(
                this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

        val builder = NotificationCompat.Builder(applicationContext, "download_channel")
            .apply {
                setContentTitle(fileName)
                // The paused text wins even at 100%. Otherwise progress of 100 or more shows the
                // completed text, and anything lower shows the percentage plus the speed in
                // parentheses when speed is non-empty; for example, 42 and "1.5 MB/s" give the 42%
                // text followed by "(1.5 MB/s)".
                setContentText(
                    if (paused) "⏸ دانلود متوقف شده"
                    else if (progress >= 100) "دانلود تکمیل شد ✅" else "$progress% در حال دانلود... ${if (speed.isNotEmpty()) "($speed)" else ""}"
                )
                // A max of 0 removes the bar once progress reaches 100; below that, the bar shows
                // progress out of 100.
                setProgress(if (progress >= 100) 0 else 100, progress, false)
                // The notification stays ongoing only while running; at 100% or when paused, the
                // user can dismiss it.
                setOngoing((progress < 100) && !paused)
                setContentIntent(pendingIntent)
                setSmallIcon(android.R.drawable.stat_sys_download)
                setOnlyAlertOnce(true)
            }

        val notification = builder.build()
        (getSystemService(NOTIFICATION_SERVICE) as NotificationManager)
            .notify(notificationId, notification)
    }

    private fun getMimeType(fileName: String): String {
        // The extension is the lowercased text after the last dot. "Clip.MKV" gives "mkv",
        // "a.tar.gz" gives "gz" and therefore octet-stream, and a name with no dot gives "" and
        // also octet-stream.
        val ext = fileName.substringAfterLast('.', "").lowercase()
        return when (ext) {
            "mp4", "m4v" -> "video/mp4"
            "mkv" -> "video/x-matroska"
            "mp3" -> "audio/mpeg"
            "png" -> "image/png"
            "jpg", "jpeg" -> "image/jpeg"
            "pdf" -> "application/pdf"
            "zip" -> "application/zip"
            "apk" -> "application/vnd.android.package-archive"
            "srt", "ass" -> "text/plain"
            "vtt" -> "text/vtt"
            else -> "application/octet-stream"
        }
    }

    private fun createNotificationChannel() {
        // Notification channels exist only from API 26. On older versions nothing is registered,
        // and NotificationCompat ignores the "download_channel" id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = ChannelHelper.createChannel()
            ChannelHelper.configure(channel)
            val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannel(channel)
        }
    }

    companion object {
        const val NO_FLAGS = 0
        fun isNetworkAvailable(context: DownloadServiceExt2): Boolean {
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // Returns false when there is no active network, and also when its capabilities are
            // null, because null == true is false.
            val network = connectivityManager.activeNetwork ?: return false
            val capabilities = connectivityManager.getNetworkCapabilities(network)
            return capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
        }

        /**
         * Moves a finished temp file to its final place under fileName. It throws only if both the
         * chosen route and the app-storage fallback fail.
         */
        fun saveDownloadedFile(context: DownloadServiceExt2, fileName: String, tempFile: File) {
            Log.e("DownloadService",  "saveFileWithMediaStore" + fileName)

            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // endsWith is case-sensitive, so on API 29 and later "movie.MP4" goes to
                    // saveWithMediaScanner rather than MediaStore.
                    if (fileName.endsWith(".mp4") || fileName.endsWith(".mkv")) {
                        context.saveToMediaStore(tempFile, fileName)
                    } else {
                        context.saveWithMediaScanner(tempFile, fileName)
                    }
                } else {
                    context.saveToPublicDownloads(tempFile, fileName)
                }
            } catch (e: Exception) {
                Log.e("DownloadService", "Error saving file: ${e.message}")

                // Fall back to the app's own storage
                try {
                    // Uses the app-specific external Downloads directory first. When
                    // getExternalFilesDir returns null, it uses filesDir/downloads instead, which
                    // apply creates if needed.
                    val destDir = context.applicationContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: context.applicationContext.filesDir.resolve("downloads").apply { mkdirs() }
                    val destFile = resolveInside(destDir, fileName)
                    // The temp file is deleted only after the copy succeeds. If this fallback
                    // fails, e2 is rethrown and the first exception survives only in the log.
                    tempFile.copyTo(destFile, overwrite = true)
                    tempFile.delete()
                } catch (e2: Exception) {
                    Log.e("DownloadService", "Simple save failed: ${e2.message}")
                    throw e2
                }
            }
        }

        private fun resolveInside(dir: File, name: String): File {
            // Canonical paths resolve "..", so with base /x/dl the name "a.mp4" gives /x/dl/a.mp4
            // and passes. The name "../a" gives /x/a and fails, and an empty name gives /x/dl
            // itself, which also fails because it lacks the trailing separator.
            val base = dir.canonicalFile
            val dest = File(base, name).canonicalFile
            if (!dest.path.startsWith(base.path + File.separator)) {
                throw IOException("Invalid file name: $name")
            }
            return dest
        }

    }

    /**
     * This route runs below API 29. Nothing here catches exceptions, so a failed copy leaves the
     * temp file in place for the caller's fallback.
     */
    private fun saveToPublicDownloads(file: File, fileName: String) {
        Log.e("DownloadService", "saveFileLegacy" + fileName)
        val downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        val destFile = resolveInside(downloadsDir, fileName)
        file.copyTo(destFile, overwrite = true)
        file.delete()

        MediaScannerConnection.scanFile(
            applicationContext,
            arrayOf(destFile.absolutePath),
            arrayOf(getMimeType(fileName)),
            null
        )
    }

    /**
     * Called only under the API 29 check in saveDownloadedFile, because MediaStore.Downloads and
     * IS_PENDING need that level.
     */
    private fun saveToMediaStore(file: File, fileName: String) {
        Log.e("DownloadService", "saveFileWithMediaStoreNew" + fileName)
        val mimeType = getMimeType(fileName)
        val resolver = applicationContext.contentResolver

        val contentValues = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
            put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
            // IS_PENDING 1 keeps the entry hidden from other apps while its bytes are being
            // written.
            put(MediaStore.MediaColumns.IS_PENDING, 1)
        }

        val collection = MediaStore.Downloads.EXTERNAL_CONTENT_URI
        // A null insert throws before the try block, so there is no entry to delete and the caller
        // falls back.
        val itemUri = resolver.insert(collection, contentValues)
            ?: throw IOException("Failed to create MediaStore entry")

        try {
            resolver.openOutputStream(itemUri)?.use { outputStream ->
                FileInputStream(file).use { inputStream ->
                    inputStream.copyTo(outputStream, bufferSize = DEFAULT_BUFFER_SIZE)
                }
            }
            // Clearing first means the update writes only IS_PENDING 0, which publishes the entry.
            contentValues.clear()
            contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0)
            resolver.update(itemUri, contentValues, null, null)
            // The temp file goes once its copy is published.
            file.delete()
        } catch (e: Exception) {
            Log.e("DownloadService", "saveFileWithMediaStoreNew Exception" + e.message)
            // The unfinished entry goes; the caller falls back to the app's own storage with the
            // temp file.
            resolver.delete(itemUri, null, null)
            throw e
        }
    }

    /**
     * This is the API 29+ route for everything except .mp4 and .mkv: copy to public Downloads,
     * request a scan with the mapped MIME type, then delete the temp file.
     */
    private fun saveWithMediaScanner(file: File, fileName: String) {
        val downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        // resolveInside sits outside the try block, so a rejected name's IOException reaches the
        // caller without being logged here.
        val destFile = resolveInside(downloadsDir, fileName)

        try {
            file.copyTo(destFile, overwrite = true)
            MediaScannerConnection.scanFile(
                applicationContext,
                arrayOf(destFile.absolutePath),
                arrayOf(getMimeType(fileName)),
                null
            )
            file.delete()
        } catch (e: Exception) {
            Log.e("DownloadService", "Error saving text file: ${e.message}")
            // The caller falls back to the app's own storage with the temp file.
            throw e
        }
    }


}
