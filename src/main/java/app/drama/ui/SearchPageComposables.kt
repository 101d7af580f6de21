/*
 * Holds reusable composable pieces for a search screen and its list. These are a header item with
 * a feed ad, a footer item with a loading spinner, and a navigation entry that shows `SearchPage`.
 */
package app.drama.ui

import ad.nativeview.SearchIdleTobidFeedAd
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

object SearchPageComposables {

    /**
     * These lambdas are stored once in the object, so every caller gets the same instance rather
     * than a fresh lambda on each composition.
     */
    val headerLambda: @Composable LazyItemScope.() -> Unit = { renderHeader() }

    val spacerLambda: @Composable LazyItemScope.() -> Unit = { renderSpacer() }

    /**
     * The lambda takes the `NavController` and passes it to `SearchPage` through
     * `renderNavTarget`.
     */
    val navLambda: @Composable (NavController) -> Unit = { navController -> renderNavTarget(navController) }

    @Composable
    fun renderNavTarget(navController: NavController) {
        SearchPage(navController)
    }

    // Centered loading indicator shown below the list while the next page loads
    @Composable
    fun LazyItemScope.renderSpacer() {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 16.dp),
            contentAlignment = Alignment.Center
        ) {
            LoadingIndicator(modifier = Modifier.size(24.dp))
        }
    }

    @Composable
    fun LazyItemScope.renderHeader() {
        // The ad spans the full width with 16dp horizontal and 8dp vertical padding.
        SearchIdleTobidFeedAd(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp)
        )
    }
}
