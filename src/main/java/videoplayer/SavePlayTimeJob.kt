/*
 * A suspend lambda that first posts params through the view model. It then updates the in-memory
 * App.playTimes entry, keyed by the post id as a string, so the cached resume point matches the
 * position just sent.
 */
package videoplayer

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import pro.lanreria.android.App
import pro.lanreria.android.data.PlayTime

/**
 * Sends the play time to the site and keeps it in App.playTimes, so the next start resumes there.
 * The continuation argument is unused.
 */
class SavePlayTimeJob(
    val viewModel: PlayerViewModel,
    val postId: Int,
    val season: Int,
    val currentSec: Long,
    val episode: Int,
    val params: Map<String, Any>,
    continuation: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.savePlayTime(params)
        val key = postId.toString()
        val playTime = App.playTimes[key]
        // An existing entry is edited in place only for the same season. An entry for another
        // season, or no entry, is replaced by a new PlayTime.
        if (playTime != null && playTime.season == season) {
            // Only time and episode of a PlayTime can change.
            playTime.time = currentSec.toDouble()
            playTime.episode = episode
        } else {
            // The duration comes from params only when it is a Number: an Int 1500 gives 1500.0. A
            // missing key or any other type gives 0.0.
            val duration = (params["duration"] as? Number)?.toDouble() ?: 0.0
            App.playTimes[key] = PlayTime(duration, currentSec.toDouble(), season, episode, 0)
        }
    }
}
