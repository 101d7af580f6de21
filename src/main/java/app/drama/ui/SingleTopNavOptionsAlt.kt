package app.drama.ui

import androidx.navigation.NavOptionsBuilder

/**
 * An options lambda that sets launchSingleTop, so a route already at the top of the back stack is
 * not pushed again.
 */
internal object SingleTopNavOptionsAlt : (NavOptionsBuilder) -> Unit {
    override fun invoke(builder: NavOptionsBuilder) {
        builder.launchSingleTop = true
    }
}
