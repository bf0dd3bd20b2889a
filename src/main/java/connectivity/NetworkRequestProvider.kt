/*
 * A function object that builds a fresh NetworkRequest on every call; it returns Any, so callers
 * must cast the result.
 */
package connectivity

import android.net.NetworkCapabilities
import android.net.NetworkRequest

/**
 * Builds the network request the player watches (index 3: any network with internet).
 */
class NetworkRequestProvider(val index: Int) : () -> Any {
    override fun invoke(): Any {
        return NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build()
    }
}
