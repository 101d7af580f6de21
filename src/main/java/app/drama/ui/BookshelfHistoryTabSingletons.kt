/*
 * Keeps two composable lambdas in an object so every caller reuses the same instances instead of
 * building new ones. One opens the bookshelf history tab for a given NavController. The other
 * draws a centred loading spinner row inside a lazy list.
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

internal object BookshelfHistoryTabSingletons {
    /**
     * Passes the NavController straight through to BookshelfHistoryTabPage.
     */
    val historyTabComposable: @Composable (NavController) -> Unit = { nav -> BookshelfHistoryTabPage(nav) }
    /**
     * Extension on LazyItemScope so it can be used only as lazy list item content: a full-width
     * row with 12dp vertical padding and a centred 24dp LoadingIndicator.
     */
    val itemComposable: @Composable LazyItemScope.() -> Unit = {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 12.dp),
            contentAlignment = Alignment.Center,
        ) { LoadingIndicator(modifier = Modifier.size(24.dp)) }
    }
}
