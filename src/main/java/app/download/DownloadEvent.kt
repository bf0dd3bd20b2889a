/*
 * Event types that the Downloads view model posts through its events, plus a toast helper for
 * fragments.
 */
package app.download

import android.widget.Toast
import androidx.fragment.app.Fragment

/** One-off outcomes the Downloads screen shows as a toast. */
sealed class DownloadEvent {
    class Failure(val message: String) : DownloadEvent()

    sealed class Success : DownloadEvent() {
        class DeleteCompleted(val message: String) : Success()
        class DeleteCanceled(val message: String) : Success()
    }
}

fun Fragment.toast(text: String, length: Int = Toast.LENGTH_SHORT) {
    // requireContext throws when the fragment is not attached.
    Toast.makeText(requireContext(), text, length).show()
}
