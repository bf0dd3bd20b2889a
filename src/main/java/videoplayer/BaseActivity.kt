package videoplayer

import android.content.Context
import android.media.AudioManager
import android.net.ConnectivityManager
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import pro.lanreria.android.data.SettingsPreferences
import pro.lanreria.android.data.SettingsPreferencesKt
import pro.lanreria.android.ui.VideoPlayerActivity

/**
 * Base of the player: before its onCreate runs it is given the settings, the audio manager and
 * the connectivity manager it keeps in lateinit fields.
 */
open class BaseActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        inject()
        super.onCreate(savedInstanceState)
    }

    private fun inject() {
        val activity = this as VideoPlayerActivity
        activity.settings = SettingsPreferences(getSharedPreferences(SettingsPreferencesKt.PREF_NAME, Context.MODE_PRIVATE))
        activity.audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        activity.connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    }
}
