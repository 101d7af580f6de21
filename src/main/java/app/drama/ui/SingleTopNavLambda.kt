/*
 * Navigation options that reuse a destination already on top of the back stack instead of adding a
 * duplicate.
 */
package app.drama.ui

import androidx.navigation.NavOptionsBuilder

internal object SingleTopNavLambda : (NavOptionsBuilder) -> Unit {
    override fun invoke(builder: NavOptionsBuilder) {
        builder.launchSingleTop = true
    }
}
