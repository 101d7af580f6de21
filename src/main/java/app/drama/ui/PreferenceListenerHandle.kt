/*
 * Returned from a DisposableEffect, so leaving composition unregisters the given listener from the
 * PrefsStore.
 */
package app.drama.ui

import android.content.SharedPreferences.OnSharedPreferenceChangeListener
import androidx.compose.runtime.DisposableEffectResult
import app.store.PrefsStore

/**
 * 偏好存储监听器句柄，释放时注销监听器
 */
class PreferenceListenerHandle(
    private val prefs: PrefsStore,
    private val listener: OnSharedPreferenceChangeListener
) : DisposableEffectResult {
    /**
     * Compose calls this when the effect leaves composition or its keys change.
     */
    override fun dispose() {
        prefs.unregisterListener(listener)
    }
}
