/*
 * Builds bottom-sheet pickers for the video player. OptionSheet owns a dialog whose only content
 * is a vertical list of text rows, and each subclass fills that list in its init block. Picking a
 * row runs its action and then dismisses the dialog. Each subclass also registers itself on the
 * activity while open and clears that field on dismiss, so the activity always knows which sheet
 * is showing.
 */
package videoplayer

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import pro.lanreria.android.R
import pro.lanreria.android.data.PlayerTheme
import pro.lanreria.android.data.SettingsPreferencesKt.KEY_SUBTITLE_LANG
import pro.lanreria.android.data.SettingsPreferencesKt.SUBTITLE_LANG_EN
import pro.lanreria.android.data.SettingsPreferencesKt.SUBTITLE_LANG_FA
import pro.lanreria.android.data.SettingsPreferencesKt.SUBTITLE_LANG_OFF
import pro.lanreria.android.data.SubtitleSize
import pro.lanreria.android.data.TopLink
import pro.lanreria.android.ui.VideoPlayerActivity

/**
 * A bottom sheet listing options; picking one runs it and closes the sheet.
 */
open class OptionSheet(val activity: VideoPlayerActivity) {
    val dialog = BottomSheetDialog(activity)
    val list = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }

    init {
        // The list is attached once here, so rows that header and option add later appear without
        // further setup.
        dialog.setContentView(list)
    }

    fun header(text: String) {
        list.addView(TextView(activity).apply {
            this.text = text
            // setPadding takes raw pixels, not dp.
            setPadding(32, 24, 32, 8)
        })
    }

    /**
     * Returns the row so callers can change it later. selected only sets the view's selected state
     * for styling; it does not stop a second pick of the same row.
     */
    fun option(text: String, selected: Boolean, onPick: () -> Unit): View {
        val row = TextView(activity).apply {
            this.text = text
            isSelected = selected
            setPadding(48, 24, 48, 24)
            setOnClickListener {
                // The action runs before dismiss, so the dismiss listener runs after the action
                // has changed the activity's state.
                onPick()
                dialog.dismiss()
            }
        }
        list.addView(row)
        return row
    }

    open fun show() {
        dialog.show()
    }
}

/**
 * The links of the current item; the pick plays on from where it is and is remembered.
 */
class QualitySheet(activity: VideoPlayerActivity) : OptionSheet(activity) {
    init {
        header(activity.getString(R.string.quality))
        for (link in activity.links) {
            // Quality and type are joined with a space and trimmed, so a null in either leaves no
            // stray space: 720p with a null type gives 720p. A row is marked when its link equals
            // the current link.
            option("${link.quality ?: ""} ${link.type ?: ""}".trim(), link == activity.currentLink) { pick(link) }
        }
        // Clearing the field on dismiss keeps the activity from holding a sheet that is closed.
        dialog.setOnDismissListener { activity.qualitySheet = null }
        activity.qualitySheet = this
    }

    fun pick(link: TopLink) {
        activity.currentLink = link
        // Null quality or type is stored as an empty string.
        activity.settings.setString("SELECTED_QUALITY", link.quality ?: "")
        activity.settings.setString("SELECTED_LINK_TYPE", link.type ?: "")
        activity.isSwitchingSource = true
        // The new source starts at the old player's position in milliseconds. With no player it
        // starts at 0.
        activity.startPlayback(link, activity.player?.currentPosition ?: 0L)
    }
}

/**
 * Subtitle language, size and font; the settings listener restyles the subtitles.
 */
class SubtitleSheet(activity: VideoPlayerActivity) : OptionSheet(activity) {
    init {
        val settings = activity.settings
        header(activity.getString(R.string.subtitles))
        // When no language is stored, the FA value is used and its row shows as selected.
        val lang = settings.getString(KEY_SUBTITLE_LANG, SUBTITLE_LANG_FA)
        option("\u0641\u0627\u0631\u0633\u06cc", lang == SUBTITLE_LANG_FA) { settings.setString(KEY_SUBTITLE_LANG, SUBTITLE_LANG_FA) }
        option(activity.getString(R.string.subtitle_english), lang == SUBTITLE_LANG_EN) { settings.setString(KEY_SUBTITLE_LANG, SUBTITLE_LANG_EN) }
        option(activity.getString(R.string.subtitle_off), lang == SUBTITLE_LANG_OFF) { settings.setString(KEY_SUBTITLE_LANG, SUBTITLE_LANG_OFF) }
        // Labels are taken by enum ordinal, so this array must list the sizes in SubtitleSize
        // order and have at least as many entries, or indexing throws.
        val sizes = activity.resources.getStringArray(R.array.subtitle_sizes)
        for (size in SubtitleSize.values()) {
            option(sizes[size.ordinal], false) { settings.saveSubtitleSize(size) }
        }
        val fonts = activity.resources.getStringArray(R.array.subtitle_fonts)
        for (font in PlayerTheme.values()) {
            // The stored font is the PlayerTheme constant's name, not the label the user sees.
            option(fonts[font.ordinal], false) { settings.saveSubtitleFont(font.name) }
        }
        dialog.setOnDismissListener { activity.subtitleSheet = null }
        activity.subtitleSheet = this
    }
}

/**
 * Every episode of the series; the pick plays from its saved time.
 */
class EpisodeSheet(activity: VideoPlayerActivity) : OptionSheet(activity) {
    init {
        // Flattens each season's items into (season, episode) pairs, drops duplicates and sorts by
        // season and then episode. Season 2 episode 1 and season 1 episode 3 list as 1-3, then
        // 2-1. A null seriesLinks leaves only the header.
        val episodes = activity.item.links.seriesLinks.orEmpty()
            .flatMap { seasonLink -> seasonLink.items.map { Pair(seasonLink.seasonNumber, it.episodeNumber) } }
            .distinct()
            .sortedWith(compareBy({ it.first }, { it.second }))
        header(activity.getString(R.string.episodes))
        for ((season, episode) in episodes) {
            // A row is current only when both its season and its episode match the activity.
            val current = season == activity.currentSeason && episode == activity.currentEpisode
            option("\u0641\u0635\u0644 $season - \u0642\u0633\u0645\u062a $episode", current) { pick(season, episode) }
        }
        dialog.setOnDismissListener { activity.episodeSheet = null }
        activity.episodeSheet = this
    }

    fun pick(season: Int, episode: Int) {
        activity.binding.loadingLayout.visibility = View.VISIBLE
        // selectEpisode runs before getSavedPosition, so the position is read after the selection
        // has changed.
        activity.selectEpisode(season, episode)
        // startPlayback takes milliseconds, as in QualitySheet, so the saved position is scaled by
        // 1000: 90 becomes 90000.
        activity.startPlayback(activity.currentLink!!, activity.getSavedPosition() * 1000)
    }
}
