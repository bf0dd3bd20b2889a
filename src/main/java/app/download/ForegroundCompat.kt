package app.download

import android.app.Service
import androidx.core.app.ServiceCompat

object ForegroundCompat {

    /** Leaves the foreground state and removes its notification. */
    @JvmStatic
    fun stopForegroundRemoving(service: Service) {
        ServiceCompat.stopForeground(service, ServiceCompat.STOP_FOREGROUND_REMOVE)
    }
}
