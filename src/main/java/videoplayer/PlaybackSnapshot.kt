package videoplayer

import pro.lanreria.android.data.Item

/**
 * What is needed to start the player again where it was: the item, the WEB_URL and the RESTORE_*
 * extras.
 */
data class PlaybackSnapshot(
    val item: Item,
    val season: Int,
    val episode: Int,
    val positionMs: Long,
    val quality: String?,
    val isTrailer: Boolean,
    val webUrl: String?
)
