/*
 * Holds the rankings screen's reusable composable lambdas as object properties, created once: a
 * loading row for its lazy list and the navigation entry that shows the page.
 */
package app.drama.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import app.ui.components.LoadingIndicator

object RankingsPageSingletons {

    /**
     * Centres a 28dp indicator with 16dp of padding on every side, to be shown as a list item
     * while content loads.
     */
    val itemContent: @Composable (LazyItemScope.() -> Unit) = {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            contentAlignment = Alignment.Center,
        ) {
            LoadingIndicator(modifier = Modifier.size(28.dp))
        }
    }

    /**
     * Passes the navigation controller given by the route straight through to RankingsPage.
     */
    val pageContent: @Composable (NavController) -> Unit = {
        RankingsPage(navController = it)
    }
}
