/*
 * Forwards every change to callback with a null argument on the Handler's thread; selfChange is
 * not passed on, and the watched URIs are set where it is registered.
 */
package common

import android.content.Context
import android.database.ContentObserver
import android.os.Handler

/**
 * Calls back on every change of the observed settings (volume or brightness changed elsewhere).
 */
class SettingsObserver(val context: Context, handler: Handler, val callback: (Any?) -> Unit) : ContentObserver(handler) {
    override fun onChange(selfChange: Boolean) {
        callback(null)
    }
}
