/*
 * Holds two stored composable lambdas. One draws a full-width row with 16dp vertical padding and a
 * centered 24dp loading indicator for use in a lazy grid item. The other composes DiscoveryPage.
 */
package app.drama.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.ui.components.LoadingIndicator

private object DiscoveryComposables {
    /**
     * Kept as a val, so every read returns the same lambda instance.
     */
    val gridItemLambda: @Composable LazyGridItemScope.() -> Unit = {
        drawGridItem()
    }
    val loadingLambda: @Composable () -> Unit = {
        drawLoadingIndicator()
    }
    @Composable
    private fun LazyGridItemScope.drawGridItem() {
        Box(
            modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp),
            contentAlignment = Alignment.Center
        ) {
            LoadingIndicator(modifier = Modifier.size(24.dp))
        }
    }
    /**
     * Despite its name, this composes DiscoveryPage with no arguments.
     */
    @Composable
    private fun drawLoadingIndicator() = DiscoveryPage()
}
