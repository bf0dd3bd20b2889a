package recording

import android.content.Intent
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * The screen-capture consent (result code and data) handed to the recording service.
 */
@Parcelize
data class RecordingConfig(val resultCode: Int, val resultData: Intent) : Parcelable
