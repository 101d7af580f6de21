/*
 * Builds a working NavHostController over the app's route strings without any composable screens,
 * so tests can navigate and then inspect back-stack entries. appNavController registers a bare
 * navigator and creates one destination per route, declaring each query parameter with a default.
 * It sets the start route and installs the graph. shownRoute then turns the current entry back
 * into a route string with its values filled in.
 */
package app.navigation

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ViewModelStore
import androidx.navigation.NavArgument
import androidx.navigation.NavDestination
import androidx.navigation.NavGraph
import androidx.navigation.NavGraphNavigator
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.Navigator

/** Route strings of the app's nav host (DukeNavHost), without the screens. */
val appRoutes = listOf(
    "splash", "main", "login?goHome={goHome}", "minor_mode_intro", "verify_phone?purpose={purpose}",
    "identity_verification", "bookshelf_edit", "history_edit", "system_messages", "feedback", "settings",
    "related_licenses", "account_security", "account_details?tab={tab}&coinBalance={coinBalance}&cashBalance={cashBalance}",
    "withdraw", "withdraw_account_manage", "phone_bind_change/{mode}", "account_deletion",
    "system_permission_settings", "ad_settings", "test_debug", "personal_profile", "membership",
    "membership_order_details", "profile_edit_nickname", "profile_edit_bio",
    "agreement_detail/{agreementCode}?title={title}", "webview?title={title}&url={url}", "search",
    "rankings?slotCode={slotCode}", "primary_category",
    "secondary_category/{categoryId}/{categoryName}?selectedId={selectedId}&selectedName={selectedName}",
    "work_list/{moduleId}/{title}", "comic_detail/{comicId}?chapterId={chapterId}",
    "comic_catalog/{comicId}?chapterId={chapterId}&isSerializing={isSerializing}",
    "comic_reader/{comicId}?chapterId={chapterId}", "drama_player/{workId}?episodeId={episodeId}",
    "comic_report/{comicId}", "comic_reader_end/{comicId}?finishedChapterId={finishedChapterId}",
    "minor_mode_password/{mode}",
)

/**
 * The destinations are registered under the navigator name "screen". Apart from creating
 * destinations, the navigator leaves all behaviour to the base Navigator class.
 */
@Navigator.Name("screen")
class ScreenNavigator : Navigator<NavDestination>() {
    override fun createDestination() = NavDestination(this)
}

/**
 * The lifecycle starts already RESUMED, so back-stack entries can move up to resumed without an
 * activity.
 */
private class ResumedOwner : LifecycleOwner {
    override val lifecycle = LifecycleRegistry(this).apply { currentState = Lifecycle.State.RESUMED }
}

/**
 * A real NavHostController over [appRoutes], resumed and with a ViewModelStore so that back-stack
 * entries have a SavedStateHandle; query arguments default to "" (goHome to false).
 */
fun appNavController(context: Context, start: String = "main"): NavHostController {
    val nav = NavHostController(context)
    nav.setLifecycleOwner(ResumedOwner())
    nav.setViewModelStore(ViewModelStore())
    val screens = ScreenNavigator()
    nav.navigatorProvider.addNavigator(screens)
    // The graph itself uses the graph navigator built into the controller's provider, and only its
    // child destinations use ScreenNavigator.
    val graph = NavGraph(nav.navigatorProvider.getNavigator(NavGraphNavigator::class.java))
    for (route in appRoutes) {
        val destination = NavDestination(screens)
        destination.route = route
        // Only the part after '?' is read, split on '&'. A route with no '?' yields an empty
        // piece, which is filtered out. For "account_details?tab=…" the names are tab, coinBalance
        // and cashBalance. Path placeholders such as {comicId} get no declared argument here.
        route.substringAfter('?', "").split('&').filter { it.isNotEmpty() }.forEach { param ->
            val name = param.substringBefore('=')
            // goHome is declared as a boolean defaulting to false, which is why shownRoute gives
            // "login?goHome=false". Every other query parameter is a string defaulting to "".
            val arg = if (name == "goHome") NavArgument.Builder().setType(NavType.BoolType).setDefaultValue(false)
            else NavArgument.Builder().setType(NavType.StringType).setDefaultValue("")
            destination.addArgument(name, arg.build())
        }
        graph.addDestination(destination)
    }
    // The start route must match one of appRoutes exactly.
    graph.setStartDestination(start)
    nav.graph = graph
    return nav
}

/** Current route with its arguments filled in, e.g. "comic_reader/12?chapterId=3". */
fun NavHostController.shownRoute(): String {
    // Gives "" when nothing is on the back stack or the destination has no route.
    val entry = currentBackStackEntry ?: return ""
    var route = entry.destination.route ?: return ""
    // Each argument key replaces its {key} placeholder. With comicId=12 and chapterId=3,
    // "comic_reader/{comicId}?chapterId={chapterId}" becomes "comic_reader/12?chapterId=3". A null
    // value becomes "", and keys with no placeholder leave the route unchanged.
    entry.arguments?.let { args ->
        for (key in args.keySet()) {
            // Bundle.get is deprecated, but it reads a value of any type, so booleans print as
            // "true" or "false".
            @Suppress("DEPRECATION")
            route = route.replace("{$key}", args.get(key)?.toString().orEmpty())
        }
    }
    return route
}
