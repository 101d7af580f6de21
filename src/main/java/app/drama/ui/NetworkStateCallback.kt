package app.drama.ui

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import androidx.compose.runtime.MutableState
import app.common.ConnectivityUtil

/**
 * Maps network callback events into a Compose-visible online/offline boolean.
 * On loss, the state falls back to a synchronous check via [ConnectivityUtil].
 */
class NetworkStateCallback(
    private val state: MutableState<Boolean>,
    private val context: Context,
) : ConnectivityManager.NetworkCallback() {

    override fun onAvailable(network: Network) {
        state.value = true
    }

    override fun onCapabilitiesChanged(network: Network, caps: NetworkCapabilities) {
        // A network without the internet capability sets offline, even if another network is up.
        val ok = caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        state.value = ok
    }

    override fun onLost(network: Network) {
        // Another network may still be connected, so re-check rather than assume offline.
        val fallback = ConnectivityUtil.isConnected(context)
        state.value = fallback
    }
}
