/*
 * Re-runs collectDownloadItems on each downloads emission, cancelling any unfinished run once a
 * newer value arrives.
 */
package app.download

import kotlinx.coroutines.flow.collectLatest
import pro.lanreria.utils.DownloadType

internal suspend fun DownloadFragment.collectDownloads(type: DownloadType) {
    val filteredFlow = viewModel.downloads
    filteredFlow.collectLatest {
        collectDownloadItems(type)
    }
}
