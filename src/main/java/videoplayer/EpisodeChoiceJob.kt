package videoplayer

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import pro.lanreria.android.App
import pro.lanreria.android.ui.VideoPlayerActivity

/**
 * Started with the player: plays the episode the episode picker hands back through
 * App.sharedState. The continuation argument is unused.
 */
class EpisodeChoiceJob(val activity: VideoPlayerActivity, continuation: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        App.sharedState.observe(activity, PlayerCallback(activity, 3))
    }
}
