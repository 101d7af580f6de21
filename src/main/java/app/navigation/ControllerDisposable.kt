/*
 * Clears the shared NavControllerHolder slot on dispose, but only while it still holds this exact
 * controller, so a controller published later is left in place.
 */
package app.navigation

import androidx.compose.runtime.DisposableEffectResult
import androidx.navigation.NavHostController

class ControllerDisposable(private val controller: NavHostController) : DisposableEffectResult {
    override fun dispose() {
        if (NavControllerHolder.controller === controller) NavControllerHolder.controller = null
    }
}
