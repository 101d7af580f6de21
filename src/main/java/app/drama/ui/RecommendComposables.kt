/*
 * Keeps two stored composable lambdas in a singleton. The one with a LazyItemScope receiver draws
 * a 24 dp loading indicator centered in a full-width list slot. The one with no receiver renders
 * RecommendPage. Each val is created once, when the object is first used.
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
import app.ui.components.LoadingIndicator

internal object RecommendComposables {

    val recommendItemLambda: @Composable (LazyItemScope.() -> Unit) = {
        recommendItemContent()
    }

    val recommendLoadingLambda: @Composable (() -> Unit) = {
        recommendLoadingContent()
    }

    @Composable
    private fun LazyItemScope.recommendItemContent() {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 16.dp),
            contentAlignment = Alignment.Center,
        ) {
            // The explicit 24 dp size keeps the spinner from stretching to the full-width box.
            LoadingIndicator(Modifier.size(24.dp))
        }
    }

    @Composable
    private fun recommendLoadingContent() {
        RecommendPage()
    }
}
