/*
 * Relays fetch2 download events to one of two targets picked by type. With 0, target is an
 * AppDownloadService whose notification is refreshed and whose active list is synced. With other
 * values, target is a DownloadViewModel whose state is updated or removed. target is cast inside
 * each callback, so a type that does not match target throws ClassCastException at the first
 * event. When a download finishes in the service branch, the file is copied into a folder tree
 * saved in preferences under the download url, and the source is then deleted.
 */
package app.download

import android.net.Uri
import android.preference.PreferenceManager
import android.util.Log
import androidx.documentfile.provider.DocumentFile
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import pro.lanreria.utils.AppDownloadService
import pro.lanreria.android.App
import com.tonyodev.fetch2.Error
import com.tonyodev.fetch2.AbstractFetchListener
import com.tonyodev.fetch2.Download
import com.tonyodev.fetch2.Status
import com.tonyodev.fetch2core.DownloadBlock

class DownloadEventListener(val type: Int, val target: Any) : AbstractFetchListener() {

    /**
     * Only the service reacts to queuing; the view model first hears of the download in onStarted.
     */
    override fun onQueued(download: Download) {
        if (type == 0) {
            AppDownloadService.syncActiveDownloads(target as AppDownloadService)
        }
    }

    override fun onStarted(download: Download, downloadBlocks: List<DownloadBlock>, totalBlocks: Int) {
        if (type == 0) {
            (target as AppDownloadService).updateNotification(download)
        } else {
            Log.d("ASGHAR", "onStarted: ${download.id}, totalBlocks: $totalBlocks")
            DownloadViewModel.update(target as DownloadViewModel, download)
        }
    }

    override fun onProgress(download: Download, etaInMilliSeconds: Long, downloadedBytesPerSecond: Long) {
        if (type == 0) {
            (target as AppDownloadService).updateNotification(download)
        } else {
            Log.d("ASGHAR", "Thread Name: ${Thread.currentThread().name}")
            val viewModel = target as DownloadViewModel

            // Position of this download among the unfinished ones
            val activeDownloads = viewModel.downloads.value
                .filter { it.status != Status.COMPLETED }

            // The index counts only unfinished downloads, so it is -1 if the download is missing
            // or completed; e.g. with [A done, B, C] and C reporting, active is [B, C] and the
            // index is 1, not 2.
            val progressIndex = activeDownloads.indexOfFirst { it.id == download.id }
            // The index is computed from the list before update applies this event, so it reflects
            // the previous state.
            viewModel.progress.postValue(Triple(progressIndex, etaInMilliSeconds, downloadedBytesPerSecond))
            DownloadViewModel.update(viewModel, download)
            // Reads the speed stored on the Download object, not the downloadedBytesPerSecond
            // argument posted above.
            Log.d("ASGHAR", "onProgress: speed? ${download.downloadedBytesPerSecond}")
        }
    }

    override fun onPaused(download: Download) {
        if (type == 0) {
            Log.d("ASGHAR", "onPaused22: ")
            (target as AppDownloadService).updateNotification(download)
        } else {
            DownloadViewModel.update(target as DownloadViewModel, download)
            Log.d("ASGHAR", "onPaused: ${download.id}")
        }
    }

    override fun onResumed(download: Download) {
        if (type == 0) {
            (target as AppDownloadService).updateNotification(download)
        } else {
            // In the view model branch a resume is only logged; state changes arrive through later
            // progress events.
            Log.d("ASGHAR", "onResumed: ${download.id}")
        }
    }

    override fun onCompleted(download: Download) {
        if (type == 0) {
            val service = target as AppDownloadService
            service.updateNotification(download, isComplete = true)
            // The chosen folder is looked up per download by its url; with no saved value
            // the file stays at its path.
            val prefs = PreferenceManager.getDefaultSharedPreferences(App.appContext)
            // The preference key is the download url itself, and the stored string is parsed as a
            // tree Uri.
            val pathUri = prefs.getString(download.url, null)?.let { Uri.parse(it) }

            if (pathUri != null) {
                Log.d("ASGHAR", "path uri2: $pathUri")

                // Move the finished file into the folder the user picked
                val sourceFile = File(download.file)
                val contentResolver = App.appContext.contentResolver
                // A null or non-folder result is logged below, and the file stays at its download
                // path.
                val directory = DocumentFile.fromTreeUri(App.appContext, pathUri)

                if (directory != null && directory.isDirectory) {
                    // If the folder cannot create the file, the source is kept.
                    val newFile = directory.createFile("application/octet-stream", sourceFile.name)
                    if (newFile != null) {
                        try {
                            // If openOutputStream returns null, the let block is skipped, so the
                            // source is neither deleted nor reported as moved.
                            contentResolver.openOutputStream(newFile.uri)?.use { output ->
                                FileInputStream(sourceFile).use { input ->
                                    input.copyTo(output, DEFAULT_BUFFER_SIZE)
                                }
                            }?.let {
                                // This is reached only after the copy and the output's close went
                                // through, so a write that fails, even at the close, never loses
                                // the source.
                                if (sourceFile.exists()) {
                                    // The delete result is only logged; if it is false, the file
                                    // exists in both places.
                                    Log.d("FileMover", "Source file deleted: ${sourceFile.delete()}")
                                }
                                Log.d("FileMover", "File moved successfully to: $newFile")
                            }
                        } catch (e: IOException) {
                            // Only IOException is caught here, and in that case the source file
                            // stays in place.
                            Log.e("FileMover", "Error copying file: ${e.message}")
                        }
                    } else {
                        Log.e("FileMover", "Failed to create new file in selected directory.")
                    }
                } else {
                    Log.e("FileMover", "Invalid directory URI or the URI does not point to a folder.")
                }
            }
            // The sync runs after the move attempt, whether or not the move succeeded.
            AppDownloadService.syncActiveDownloads(service)

        } else {
            DownloadViewModel.update(target as DownloadViewModel, download)
            Log.d("ASGHAR", "onCompleted: ${download.id}")
        }
    }

    override fun onError(download: Download, error: Error, throwable: Throwable?) {
        if (type == 0) {
            Log.d("ASGHAR", "onError: ${download.id}, ${error.name}")
            val service = target as AppDownloadService
            service.updateNotification(download, isError = true)
            // A failed download is synced out of the service's active list, just as a completed
            // one is.
            AppDownloadService.syncActiveDownloads(service)
        } else {
            Log.d("ASGHAR", "onError: ${download.id}, ${error.name}")
            DownloadViewModel.update(target as DownloadViewModel, download)
        }
    }

    override fun onDeleted(download: Download) {
        if (type == 0) {
            val manager = App.appContext.getSystemService(android.content.Context.NOTIFICATION_SERVICE) as android.app.NotificationManager
            // The download id is the notification id that gets cancelled.
            manager.cancel(download.id)
        } else {
            (target as DownloadViewModel).remove(download.id)
            Log.d("ASGHAR", "onDeleted: ")
        }
    }

    override fun onRemoved(download: Download) {
        // Unlike the other callbacks, this one checks for exactly 1, so with any other type a
        // removal does nothing.
        if (type == 1) {
            Log.d("ASGHAR", "onRemoved: ")
            (target as DownloadViewModel).remove(download.id)
        }
    }
}
