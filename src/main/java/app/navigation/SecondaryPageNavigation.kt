/*
 * Registers navigation-compose destinations whose content is wrapped in SecondaryPageHost.
 * secondaryComposable forwards the route, arguments, deep links and transitions unchanged to
 * composable. For each back stack entry it calls renderSecondaryPage, which places the caller's
 * content inside the host. renderSecondaryContent then runs that content with the
 * AnimatedContentScope captured from composable.
 */
package app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.SizeTransform
import androidx.compose.runtime.Composable
import androidx.navigation.NamedNavArgument
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavDeepLink
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import app.ui.components.SecondaryPageHost

/**
 * popEnterTransition and popExitTransition default to the enter and exit transitions, so a caller
 * who sets only enterTransition gets the same animation when the page is shown again by a pop.
 * When a transition is null, the choice is left to the NavHost.
 */
fun NavGraphBuilder.secondaryComposable(
    route: String,
    arguments: List<NamedNavArgument> = emptyList(),
    deepLinks: List<NavDeepLink> = emptyList(),
    enterTransition: (@JvmSuppressWildcards AnimatedContentTransitionScope<NavBackStackEntry>.() -> EnterTransition?)? = null,
    exitTransition: (@JvmSuppressWildcards AnimatedContentTransitionScope<NavBackStackEntry>.() -> ExitTransition?)? = null,
    popEnterTransition: (@JvmSuppressWildcards AnimatedContentTransitionScope<NavBackStackEntry>.() -> EnterTransition?)? = enterTransition,
    popExitTransition: (@JvmSuppressWildcards AnimatedContentTransitionScope<NavBackStackEntry>.() -> ExitTransition?)? = exitTransition,
    sizeTransform: (@JvmSuppressWildcards AnimatedContentTransitionScope<NavBackStackEntry>.() -> SizeTransform?)? = null,
    content: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit,
) {
    // Inside this lambda the receiver is the AnimatedContentScope. It is passed on as scope, so
    // the content keeps that receiver inside the host.
    composable(
        route = route,
        arguments = arguments,
        deepLinks = deepLinks,
        enterTransition = enterTransition,
        exitTransition = exitTransition,
        popEnterTransition = popEnterTransition,
        popExitTransition = popExitTransition,
        sizeTransform = sizeTransform,
    ) { backStackEntry ->
        renderSecondaryPage(
            content = content,
            scope = this,
            backStackEntry = backStackEntry,
        )
    }
}

@Composable
private fun renderSecondaryPage(
    content: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit,
    scope: AnimatedContentScope,
    backStackEntry: NavBackStackEntry,
) {
    // Every route registered through secondaryComposable renders its content inside
    // SecondaryPageHost.
    SecondaryPageHost {
        renderSecondaryContent(
            content = content,
            scope = scope,
            backStackEntry = backStackEntry,
        )
    }
}

@Composable
private fun renderSecondaryContent(
    content: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit,
    scope: AnimatedContentScope,
    backStackEntry: NavBackStackEntry,
) {
    // The caller's content runs as an extension on the captured scope, so it gets the same
    // receiver that composable would have given it.
    scope.content(backStackEntry)
}
