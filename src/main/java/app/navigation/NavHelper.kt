/*
 * Sends an app jump request through the navigation controller, choosing between a typed attempt
 * and a plain one, with the plain one as fallback.
 */
package app.navigation

import androidx.navigation.NavController

object NavHelper {
    fun navigate(nav: NavController, request: AppJumpRequest, options: AppJumpOptions): Boolean {
        // Typed navigation is tried first when a task jump type is set, or when a user action is
        // set and the jump type is null or blank. If the typed attempt returns false, the plain
        // route runs, so a request gets at most two attempts.
        val shouldPreferType = request.taskJumpType != null || (
            request.userAction != null && request.jumpType.isNullOrBlank()
        )
        if (!shouldPreferType) {
            return navigateRequest(nav, request, options)
        }
        if (navigateRequestTyped(nav, request, options)) {
            return true
        }
        return navigateRequest(nav, request, options)
    }

    fun navigateFromCurrent(request: AppJumpRequest, options: AppJumpOptions = AppJumpOptions()): Boolean {
        // Returns false without navigating when no controller is held.
        val nav = NavControllerHolder.controller ?: return false
        return navigate(nav, request, options)
    }
}
