/*
 * Renders the grid cell for index i as a full-width box with 12dp vertical padding and a centered
 * 24dp LoadingIndicator.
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

private class GridTextItemContent(
    private val items: List<String>,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, i: Int) {
        // This lookup throws for an out-of-range i, so the grid must not ask for more cells than
        // items holds.
        val item = items[i]
        Box(modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp), contentAlignment = Alignment.Center) {
            LoadingIndicator(modifier = Modifier.size(24.dp))
        }
    }
}
