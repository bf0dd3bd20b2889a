package videoplayer

import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.media.projection.MediaProjectionManager
import android.os.Build
import pro.lanreria.android.ui.VideoPlayerActivity

/**
 * Lazy values of the player: 0 the media projection manager, 1 the audio focus request (API 26+;
 * below that there is none).
 */
class PlayerLazyInitializer(val activity: VideoPlayerActivity, val index: Int) : () -> Any {
    override fun invoke(): Any {
        if (index == 0) {
            return activity.getSystemService(MediaProjectionManager::class.java)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                .setAudioAttributes(
                    AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MOVIE).build()
                )
                .build()
        }
        return Unit
    }
}
