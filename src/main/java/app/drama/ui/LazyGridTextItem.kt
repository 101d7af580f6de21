/*
 * Renders one grid item as a full-width box with 12 dp of vertical padding, centring a 24 dp
 * LoadingIndicator.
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

internal class LazyGridTextItem(
    private val texts: List<String>,
) {
    @Composable
    fun LazyGridItemScope.Content(index: Int) {
        // An index outside texts throws IndexOutOfBoundsException before anything is drawn.
        val text = texts[index]
        // The box wraps its content, so it ends up 48 dp tall: 24 dp of indicator plus 12 dp above
        // and 12 dp below.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 12.dp),
            contentAlignment = Alignment.Center,
        ) {
            LoadingIndicator(modifier = Modifier.size(24.dp))
        }
    }
}
