/*
 * Collects downloads only while the fragment's view is at least STARTED, and restarts collection
 * each time it returns there. Anything thrown during collection is logged, not rethrown.
 */
package app.download

import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import pro.lanreria.utils.DownloadType

internal suspend fun DownloadFragment.observeDownloads(type: DownloadType) {
    try {
        viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            collectDownloads(type)
        }
    } catch (e: Exception) {
        Log.e("ASGHAR", "Error collecting downloads", e)
    }
}
