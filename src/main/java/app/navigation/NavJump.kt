/*
 * Extensions that open a url in the webview route built by AppRoutes. navigateWithReferer records
 * the referer with RefererTracker before it navigates.
 */
package app.navigation

import androidx.navigation.NavController
import androidx.navigation.NavOptionsBuilder
import app.web.RefererTracker

fun NavController.navigateToRoute(
    title: String,
    url: String,
    builder: NavOptionsBuilder.() -> Unit = {},
) {
    val route = AppRoutes.webviewPath(title, url)
    navigate(route, builder)
}


fun NavController.navigateWithReferer(
    title: String,
    url: String,
    referer: String,
    builder: NavOptionsBuilder.() -> Unit = {},
) {
    RefererTracker.track(referer)
    navigateToRoute(title, url, builder)
}
