/*
 * Keeps two composable lambdas as values on an object, so each is built once and reused. One
 * renders UniversalWorkListPage with fixed arguments for a given controller. The other is
 * lazy-list item content showing a centered loading indicator.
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

internal object WorkListSingletons {
    /**
     * Only the controller varies; both string arguments to UniversalWorkListPage are fixed.
     */
    val headerSingleton: @Composable (NavController) -> Unit = { controller ->
        UniversalWorkListPage(controller, "preview_mod", "作品列表")
    }

    /**
     * A LazyItemScope extension, so it can be passed directly as list item content; 16dp padding
     * on all sides surrounds a 28dp indicator.
     */
    val footerLoaderLambda: @Composable LazyItemScope.() -> Unit = {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            contentAlignment = Alignment.Center
        ) {
            LoadingIndicator(modifier = Modifier.size(28.dp))
        }
    }
}
