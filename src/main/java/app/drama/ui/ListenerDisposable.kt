/*
 * Removes a destination-change listener when the Compose effect is disposed, then runs the
 * order-guard reset check for the same controller.
 */
package app.drama.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.navigation.NavController

internal class ListenerDisposable(
    private val controller: NavController,
    private val listener: NavController.OnDestinationChangedListener,
) : DisposableEffectResult {
    override fun dispose() {
        controller.removeOnDestinationChangedListener(listener)
        resetOrderGuardIfLeftMembership(controller)
    }
}
