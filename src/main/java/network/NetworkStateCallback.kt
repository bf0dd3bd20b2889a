/*
 * ConnectivityManager calls onAvailable off the main thread. Any retry still queued is removed
 * before the new one is posted, so several networks appearing together trigger only one retry.
 */
package network

import android.net.ConnectivityManager
import android.net.Network
import pro.lanreria.android.ui.VideoPlayerActivity

/**
 * Index 1: when a network comes back, the player retries on the main thread.
 */
class NetworkStateCallback(val index: Int, val activity: VideoPlayerActivity) : ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) {
        activity.networkHandler.removeCallbacks(activity.networkRetryRunnable)
        activity.networkHandler.post(activity.networkRetryRunnable)
    }
}
