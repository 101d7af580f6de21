package app.navigation

import androidx.navigation.NavHostController

/**
 * The NavController of the composed nav host, for code outside Compose (push, shortcuts, deep
 * links, the API error overlay). DukeNavHost publishes it; ControllerDisposable clears it when that
 * host leaves composition. Null while no host is composed.
 */
object NavControllerHolder {
    @Volatile
    var controller: NavHostController? = null

    fun get(): NavHostController? = controller
}
