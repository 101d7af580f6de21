/*
 * Bumps a counter in the main entry's saved state; runCatching ignores a missing main entry.
 */
package app.navigation

import androidx.navigation.NavController

fun NavController.incrementMineUnreadRefresh() {
    runCatching {
        val entry = getBackStackEntry("main")
        val nextNonce = (entry.savedStateHandle.get<Int>("mine_unread_count_refresh_nonce") ?: 0) + 1
        entry.savedStateHandle["mine_unread_count_refresh_nonce"] = nextNonce
    }
}
