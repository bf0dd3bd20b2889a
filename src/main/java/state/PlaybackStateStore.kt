/*
 * A process-wide slot; @Volatile makes a write on one thread visible to reads on others.
 */
package state

import videoplayer.PlaybackSnapshot

/**
 * Holds, for this process, where the player was when it last went to picture-in-picture.
 */
object PlaybackStateStore {
    @Volatile
    var pendingSnapshot: PlaybackSnapshot? = null
}
