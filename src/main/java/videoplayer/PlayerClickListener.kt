package videoplayer

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Build
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.media3.common.C
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.mediarouter.media.MediaRouter
import com.connectsdk.discovery.DiscoveryManager
import device.ConnectSdkTarget
import pro.lanreria.android.App
import pro.lanreria.android.R
import pro.lanreria.android.data.SettingsPreferencesKt.KEY_PLAYER_SIZE
import pro.lanreria.android.ui.EpisodeSelectionActivity
import pro.lanreria.android.ui.VideoPlayerActivity

/**
 * Clicks in the player, by index: 0 ad link, 1 previous episode, 2 audio track, 3 episode
 * picker, 4 play/pause, 5 and 11 speed, 6 back, 7 rewind, 8 picture-in-picture, 9 resize,
 * 10 forward, 12 unlock, 13 quality, 14 skip intro, 15 subtitles on/off, 16 lock, 17 cast,
 * 18 record, 19 subtitle settings, 20 episode list, 21 next episode, 22 skip ad.
 */
class PlayerClickListener(val activity: VideoPlayerActivity, val index: Int) : View.OnClickListener {

    companion object {
        val SPEEDS = floatArrayOf(0.5f, 0.75f, 1f, 1.25f, 1.5f, 2f)
    }

    override fun onClick(view: View?) {
        val player = activity.player
        when (index) {
            0 -> {
                val link = activity.binding.adLinkButton.tag as String? ?: return
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
            }
            1 -> {
                activity.binding.loadingLayout.visibility = View.VISIBLE
                activity.selectEpisode(activity.currentSeason, activity.currentEpisode - 1)
                activity.startPlayback(activity.currentLink!!, activity.getSavedPosition() * 1000)
            }
            2 -> {
                val groups = player?.currentTracks?.groups?.filter { it.type == C.TRACK_TYPE_AUDIO } ?: return
                val names = groups.map { it.getTrackFormat(0).label ?: it.getTrackFormat(0).language ?: "?" }
                AlertDialog.Builder(activity).setTitle(R.string.audio).setItems(names.toTypedArray()) { _, which ->
                    player.trackSelectionParameters = player.trackSelectionParameters.buildUpon()
                        .setOverrideForType(TrackSelectionOverride(groups[which].mediaTrackGroup, 0))
                        .build()
                }.show()
            }
            3 -> {
                // The episode picker is for series; it hands the choice back through App.sharedState.
                if (!activity.item.isSerie) return
                activity.startActivity(Intent(activity, EpisodeSelectionActivity::class.java).putExtra("SEASON", activity.currentSeason))
            }
            4 -> {
                if (player == null) return
                // playWhenReady, not isPlaying: a tap while buffering pauses too.
                if (player.playWhenReady && player.playbackState != Player.STATE_ENDED) {
                    player.pause()
                } else {
                    if (player.playbackState == Player.STATE_ENDED) player.seekTo(0)
                    player.play()
                }
            }
            5, 11 -> {
                val names = SPEEDS.map { "${it}x" }.toTypedArray()
                AlertDialog.Builder(activity).setTitle(R.string.speed).setItems(names) { _, which -> setSpeed(SPEEDS[which]) }.show()
            }
            6 -> activity.onBackPressedDispatcher.onBackPressed()
            7 -> player?.seekBack()
            8 -> activity.enterPictureInPicture()
            9 -> {
                // Toggles between FIT and ZOOM; the choice is kept.
                activity.resizeMode = if (activity.resizeMode == AspectRatioFrameLayout.RESIZE_MODE_FIT) AspectRatioFrameLayout.RESIZE_MODE_ZOOM else AspectRatioFrameLayout.RESIZE_MODE_FIT
                activity.binding.playerView.resizeMode = activity.resizeMode
                activity.controllerBinding.resizeButton.setImageResource(if (activity.resizeMode == AspectRatioFrameLayout.RESIZE_MODE_FIT) 2131231135 else 2131231143)
                activity.settings.setInt(KEY_PLAYER_SIZE, activity.resizeMode)
            }
            10 -> player?.seekForward()
            12, 16 -> activity.toggleLock()
            13 -> QualitySheet(activity).show()
            14 -> {
                player?.seekTo(player.currentPosition + PlayerTask.INTRO_LENGTH_MS)
                activity.skipHandler.removeCallbacks(activity.hideSkipButtonRunnable)
                activity.hideSkipButton()
            }
            15 -> {
                activity.subtitleIsShown = !activity.subtitleIsShown
                activity.controllerBinding.subtitleButton.isSelected = activity.subtitleIsShown
                activity.binding.subtitleView.visibility = if (activity.subtitleIsShown) View.VISIBLE else View.GONE
                if (player != null) {
                    player.trackSelectionParameters = player.trackSelectionParameters.buildUpon()
                        .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, !activity.subtitleIsShown)
                        .build()
                }
            }
            17 -> chooseCastDevice()
            18 -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                    activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                ) {
                    activity.requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), 110)
                } else {
                    activity.toggleScreenRecording()
                }
            }
            19 -> SubtitleSheet(activity).show()
            20 -> EpisodeSheet(activity).show()
            21 -> activity.playNextEpisode()
            else -> if (activity.isAdSkippable) activity.finishAd()
        }
    }

    fun setSpeed(speed: Float) {
        activity.playbackSpeed = speed
        activity.player?.setPlaybackSpeed(speed)
        activity.controllerBinding.speedText.text = "${speed}x"
    }

    // Looks for Cast devices and TVs on the Wi-Fi and lets the user pick one.
    private fun chooseCastDevice() {
        val wifi = activity.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager?
        if (activity.multicastLock == null && wifi != null) {
            activity.multicastLock = wifi.createMulticastLock("lanreria-cast").apply {
                setReferenceCounted(false)
                acquire()
            }
        }
        val discovery = DiscoveryManager.getInstance()
        discovery.start()
        // Cast devices are the MediaRouter routes of the Cast framework's category.
        val router = MediaRouter.getInstance(activity)
        val castRoutes = router.routes.filter { it.matchesSelector(App.castContext.mergedSelector) }
        val tvs = discovery.compatibleDevices.values.toList()
        val names = castRoutes.map { it.name } + tvs.map { it.friendlyName }
        if (names.isEmpty()) {
            Toast.makeText(activity, R.string.no_devices, Toast.LENGTH_SHORT).show()
            return
        }
        AlertDialog.Builder(activity).setTitle(R.string.cast_to).setItems(names.toTypedArray()) { _, which ->
            if (which < castRoutes.size) {
                // The Cast framework starts a session on the selected route; the session listener takes over then.
                router.selectRoute(castRoutes[which])
            } else {
                val target = ConnectSdkTarget(tvs[which - castRoutes.size])
                activity.castTarget = target
                activity.castTo(target)
            }
        }.show()
    }
}
