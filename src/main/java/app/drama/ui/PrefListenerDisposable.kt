/*
 * Unregisters one preference change listener from the given PrefsStore when the owning Compose
 * effect is disposed, so it stops receiving updates.
 */
package app.drama.ui

import android.content.SharedPreferences
import androidx.compose.runtime.DisposableEffectResult
import app.store.PrefsStore

/** 解除 [PrefsStore] 上的偏好监听。 */
class PrefListenerDisposable(
    private val prefs: PrefsStore,
    private val listener: SharedPreferences.OnSharedPreferenceChangeListener,
) : DisposableEffectResult {
    override fun dispose() {
        prefs.unregisterListener(listener)
    }
}
