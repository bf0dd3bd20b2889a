/*
 * Hosts one DownloadFragment per DownloadType, placed in the frmDownloading and frmDownloaded
 * containers. It also owns the system folder picker that chooses where a finished download goes: a
 * caller sets urlAddress, then launches folderPickerLauncher. The launcher is registered in a
 * field initializer, which meets the rule that registration happen before the activity starts.
 */
package pro.lanreria.android.download

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import app.download.DownloadFragment
import pro.lanreria.android.R
import pro.lanreria.utils.DownloadType

/**
 * The Downloads screen: the running downloads above, the finished ones below. Both fragments share
 * this activity's DownloadViewModel.
 */
class DownloadActivity : AppCompatActivity() {

    /** The url of the download whose folder is being picked; the picked folder is stored under it. */
    @JvmField
    var urlAddress = ""

    /**
     * Keeps access to the picked folder across restarts and stores its tree URI in the default
     * preferences, where DownloadEventListener moves the finished file to it.
     */
    @JvmField
    val folderPickerLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val uri = result.data?.data
            // Both a success code and a URI are needed; a cancelled picker leaves any earlier
            // choice in place.
            if (result.resultCode == Activity.RESULT_OK && uri != null) {
                contentResolver.takePersistableUriPermission(uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                // The key is urlAddress as it stands when the result arrives, so it must not
                // change while the picker is open; apply writes asynchronously.
                PreferenceManager.getDefaultSharedPreferences(this).edit().putString(urlAddress, uri.toString()).apply()
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_download)
        // After a recreation the fragment manager brings the fragments back by itself.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.frmDownloading, fragmentOf(DownloadType.DOWNLOADING))
                .add(R.id.frmDownloaded, fragmentOf(DownloadType.DOWNLOADED))
                .commit()
        }
    }

    /**
     * Each fragment learns which list it shows from the DOWNLOAD_TYPE argument, which
     * DownloadTypeCreator reads back by constant name.
     */
    private fun fragmentOf(type: DownloadType) = DownloadFragment().apply {
        arguments = Bundle().apply { putParcelable("DOWNLOAD_TYPE", type) }
    }
}
