/*
 * Models a media link read from JSON as a series episode or a movie, plus a trailer built in code,
 * each parcelable. Deserializer checks the raw object and hands it back to Gson as Serie or Movie,
 * whose fields map different JSON keys onto the shared properties. Season, quality and type are
 * mutable so callers can fill them in after parsing.
 */
package pro.lanreria.android.data

import android.os.Parcelable
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize
import java.lang.reflect.Type

/**
 * Every TopLink read by Gson goes through Deserializer because of this adapter.
 */
@JsonAdapter(TopLink.Deserializer::class)
sealed class TopLink : Parcelable {
    abstract val url: String
    // The subclasses hold these values; transient keeps Gson from seeing each name twice.
    @Transient
    open val episode: String? = null
    @Transient
    open val subtitle: String? = null
    @Transient
    open val subtitleEn: String? = null

    @Transient
    open var season: String? = null
    @Transient
    open var quality: String? = null
    @Transient
    open var type: String? = null

    // Number taken from the first space-separated part of the label, 0 if none.
    val episodeNumber: Int get() {
        // Example: "12 Episode" gives 12, but "Episode 12" gives 0 because its first part is not a
        // number.
        return episode?.split(" ")?.firstOrNull()?.toIntOrNull() ?: 0
    }

    val seasonNumber: Int get() {
        return season?.split(" ")?.firstOrNull()?.toIntOrNull() ?: 0
    }

    /**
     * The match is exact and case-sensitive, so null or "DUB" gives false.
     */
    val isDubbed: Boolean get() = type == "dub"

    @Parcelize
    data class Trailer(
        @Transient
        override val url: String
    ) : TopLink()

    /**
     * Gson skips the transient season, quality and type, so they stay null until set after
     * parsing.
     */
    @Parcelize
    data class Serie(
        @SerializedName("link")
        override val url: String,
        @SerializedName("subtitle")
        override val subtitle: String,
        @SerializedName("title")
        override val episode: String?,
        @SerializedName("sound")
        override val subtitleEn: String?,
        @Transient
        override var season: String? = null,
        @Transient
        override var quality: String? = null,
        @Transient
        override var type: String? = null,
    ) : TopLink()

    /**
     * Movie has no episode, so episodeNumber is 0, and seasonNumber is 0 unless season is set
     * later.
     */
    @Parcelize
    data class Movie(
        @SerializedName("dl_link")
        override val url: String,
        @SerializedName("dl_sub")
        override val subtitle: String,
        @SerializedName("quality_link")
        override var quality: String?,
        @SerializedName("link_type")
        override var type: String?,
        @SerializedName("dl_sound")
        override var subtitleEn: String?,
    ) : TopLink()

    /**
     * Gson cannot build the sealed class itself: a movie entry carries "dl_link", any other entry
     * is a series episode. A Trailer never comes from JSON.
     */
    class Deserializer : JsonDeserializer<TopLink> {
        override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): TopLink {
            // Only the presence of the key decides, even if its value is JSON null.
            val type = if (json.asJsonObject.has("dl_link")) Movie::class.java else Serie::class.java
            // Asking for the concrete class rather than TopLink keeps this call from re-entering
            // this deserializer.
            return context.deserialize(json, type)
        }
    }
}
