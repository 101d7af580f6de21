/*
 * Destroys the RewardAdManager ad when the owning Compose effect is disposed.
 */
package app.drama.ui

import ad.nativeview.RewardAdManager
import androidx.compose.runtime.DisposableEffectResult

class ScreenDisposableEffect : DisposableEffectResult {
    override fun dispose() {
        RewardAdManager.destroyAd()
    }
}
