package app.drama.ui

import android.net.ConnectivityManager
import androidx.compose.runtime.DisposableEffectResult

/**
 * Unregisters a [NetworkStateCallback] from [ConnectivityManager] when the effect is disposed.
 */
private class NetworkCallbackEffect(
    private val manager: ConnectivityManager,
    private val callback: NetworkStateCallback,
) : DisposableEffectResult {
    override fun dispose() {
        // Throws IllegalArgumentException if this callback is not currently registered with the
        // manager.
        manager.unregisterNetworkCallback(callback)
    }
}
