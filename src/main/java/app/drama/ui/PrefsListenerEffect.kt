package app.drama.ui

import android.content.SharedPreferences
import androidx.compose.runtime.DisposableEffectResult
import app.store.PrefsStore

/**
 * Removes a SharedPreferences listener from [PrefsStore] when the effect is disposed.
 */
private class PrefsListenerEffect(
    private val prefs: PrefsStore,
    private val listener: SharedPreferences.OnSharedPreferenceChangeListener,
) : DisposableEffectResult {
    override fun dispose() {
        // Removing the listener on dispose stops it updating state after the composable leaves.
        prefs.unregisterListener(listener)
    }
}
