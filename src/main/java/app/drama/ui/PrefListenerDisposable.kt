package app.drama.ui

import android.content.SharedPreferences
import androidx.compose.runtime.DisposableEffectResult
import app.store.PrefsStore

class PrefListenerDisposable(
    private val prefs: PrefsStore,
    private val listener: SharedPreferences.OnSharedPreferenceChangeListener,
) : DisposableEffectResult {
    /**
     * Runs when the effect leaves composition or its keys change, detaching the listener.
     */
    override fun dispose() {
        prefs.unregisterListener(listener)
    }
}
