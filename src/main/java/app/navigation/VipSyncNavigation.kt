/*
 * Records in NavState where a membership visit started, then opens the single-top membership
 * route. The mark functions write the current time, as a string, into the saved state of the
 * topmost catalog, detail or reader entry for a comic.
 */
package app.navigation

import androidx.navigation.NavController
import app.nav.NavSource
import app.nav.NavState

fun NavController.navigateToMembershipFromDetail(comicId: String) {
    // The source is recorded before navigating, so it is already set when the membership route is
    // pushed.
    NavState.update(NavSource.Detail, comicId)
    navigate("membership") {
        launchSingleTop = true
    }
}

fun NavController.navigateToMembershipFromReader(comicId: String) {
    NavState.update(NavSource.Reader, comicId)
    navigate("membership") {
        launchSingleTop = true
    }
}

fun NavController.navigateToMembershipFromWork(productId: String) {
    NavState.update(NavSource.Work, productId)
    navigate("membership") {
        launchSingleTop = true
    }
}

fun NavController.navigateToMembershipFromOther() {
    NavState.update(NavSource.Other)
    navigate("membership") {
        launchSingleTop = true
    }
}

fun NavController.markCatalogVipSynced(comicId: String) {
    // A millisecond timestamp gives each call a new value unless two calls land in the same
    // millisecond. Nothing is written when no catalog entry for the comic is on the stack.
    findCatalogEntry(comicId)?.savedStateHandle?.set("catalog_vip_sync", System.currentTimeMillis().toString())
}

fun NavController.markDetailVipSynced(comicId: String) {
    findDetailEntry(comicId)?.savedStateHandle?.set("detail_vip_sync", System.currentTimeMillis().toString())
}

fun NavController.markReaderVipSynced(comicId: String) {
    findReaderEntry(comicId)?.savedStateHandle?.set("reader_vip_sync", System.currentTimeMillis().toString())
}
