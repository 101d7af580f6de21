/*
 * When disposed, clears the play-requested flag on every player in the pool's snapshot; a null
 * pool does nothing.
 */
package app.drama.ui

import androidx.compose.runtime.DisposableEffectResult
import app.drama.PlayerPool

class AdapterReleaseDisposable(private val playerPool: PlayerPool?) : DisposableEffectResult {
    override fun dispose() {
        playerPool?.snapshotPlayers()?.values?.forEach { it.setPlayRequested(false) }
    }
}
