package ads

import com.google.gson.annotations.SerializedName

/**
 * One pre-roll ad from the site: the video to play and the page its link opens.
 */
data class Ad(
    @SerializedName("video")
    val video: String,
    @SerializedName("link")
    val link: String?
)
