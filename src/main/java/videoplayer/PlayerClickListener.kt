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
import androidx.mediarouter.media.MediaRouter
import com.connectsdk.discovery.DiscoveryManager
import device.ConnectSdkTarget
import pro.lanreria.android.App
import pro.lanreria.android.R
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
        val a = activity
        val player = a.player
        when (index) {
            0 -> {
                val link = a.binding.adLinkButton.tag as String? ?: return
                a.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
            }
            1 -> {
                a.binding.loadingLayout.visibility = View.VISIBLE
                a.selectEpisode(a.currentSeason, a.currentEpisode - 1)
                a.startPlayback(a.currentLink!!, a.getSavedPosition() * 1000)
            }
            2 -> {
                val groups = player?.currentTracks?.groups?.filter { it.type == C.TRACK_TYPE_AUDIO } ?: return
                val names = groups.map { it.getTrackFormat(0).label ?: it.getTrackFormat(0).language ?: "?" }
                AlertDialog.Builder(a).setTitle(R.string.audio).setItems(names.toTypedArray()) { _, which ->
                    player.trackSelectionParameters = player.trackSelectionParameters.buildUpon()
                        .setOverrideForType(TrackSelectionOverride(groups[which].mediaTrackGroup, 0))
                        .build()
                }.show()
            }
            3 -> {
                // The episode picker is for series; it hands the choice back through App.sharedState.
                if (!a.item.isSerie) return
                a.startActivity(Intent(a, EpisodeSelectionActivity::class.java).putExtra("SEASON", a.currentSeason))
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
                AlertDialog.Builder(a).setTitle(R.string.speed).setItems(names) { _, which -> setSpeed(SPEEDS[which]) }.show()
            }
            6 -> a.onBackPressedDispatcher.onBackPressed()
            7 -> player?.seekBack()
            8 -> a.enterPictureInPicture()
            9 -> {
                // 0 is RESIZE_MODE_FIT and 4 RESIZE_MODE_ZOOM; the choice is kept.
                a.resizeMode = if (a.resizeMode == 0) 4 else 0
                a.binding.playerView.resizeMode = a.resizeMode
                a.controllerBinding.resizeButton.setImageResource(if (a.resizeMode == 0) 2131231135 else 2131231143)
                a.settings.setInt("player_size", a.resizeMode)
            }
            10 -> player?.seekForward()
            12, 16 -> a.toggleLock()
            13 -> QualitySheet(a).show()
            14 -> {
                player?.seekTo(player.currentPosition + PlayerTask.INTRO_LENGTH_MS)
                a.skipHandler.removeCallbacks(a.skipRunnable)
                a.hideSkipButton()
            }
            15 -> {
                a.subtitleIsShown = !a.subtitleIsShown
                a.controllerBinding.subtitleButton.isSelected = a.subtitleIsShown
                a.binding.subtitleView.visibility = if (a.subtitleIsShown) View.VISIBLE else View.GONE
                if (player != null) {
                    player.trackSelectionParameters = player.trackSelectionParameters.buildUpon()
                        .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, !a.subtitleIsShown)
                        .build()
                }
            }
            17 -> chooseCastDevice()
            18 -> {
                if (Build.VERSION.SDK_INT >= 23 &&
                    a.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                ) {
                    a.requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), 110)
                } else {
                    a.toggleScreenRecording()
                }
            }
            19 -> SubtitleSheet(a).show()
            20 -> EpisodeSheet(a).show()
            21 -> a.playNextEpisode()
            else -> if (a.isAdSkippable) a.finishAd()
        }
    }

    fun setSpeed(speed: Float) {
        activity.playbackSpeed = speed
        activity.player?.setPlaybackSpeed(speed)
        activity.controllerBinding.speedText.text = "${speed}x"
    }

    // Looks for Cast devices and TVs on the Wi-Fi and lets the user pick one.
    private fun chooseCastDevice() {
        val a = activity
        val wifi = a.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager?
        if (a.multicastLock == null && wifi != null) {
            a.multicastLock = wifi.createMulticastLock("lanreria-cast").apply {
                setReferenceCounted(false)
                acquire()
            }
        }
        val discovery = DiscoveryManager.getInstance()
        discovery.start()
        // Cast devices are the MediaRouter routes of the Cast framework's category.
        val router = MediaRouter.getInstance(a)
        val castRoutes = router.routes.filter { it.matchesSelector(App.castContext.mergedSelector) }
        val tvs = discovery.compatibleDevices.values.toList()
        val names = castRoutes.map { it.name } + tvs.map { it.friendlyName }
        if (names.isEmpty()) {
            Toast.makeText(a, R.string.no_devices, Toast.LENGTH_SHORT).show()
            return
        }
        AlertDialog.Builder(a).setTitle(R.string.cast_to).setItems(names.toTypedArray()) { _, which ->
            if (which < castRoutes.size) {
                // The Cast framework starts a session on the selected route; the session listener takes over then.
                router.selectRoute(castRoutes[which])
            } else {
                val target = ConnectSdkTarget(tvs[which - castRoutes.size])
                a.castTarget = target
                a.onCastStateChanged(target)
            }
        }.show()
    }
}
