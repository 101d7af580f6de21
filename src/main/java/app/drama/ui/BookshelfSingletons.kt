/*
 * Keeps two composable lambdas as values on an object, so each is built once and the same instance
 * is reused wherever it is passed. One is lazy-list item content showing a centered loading
 * indicator. The other renders BookshelfPage for a given NavController.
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

internal object BookshelfSingletons {
    /**
     * Declared as a LazyItemScope extension so it can be used directly as lazy-list item content;
     * the full-width box with 12dp vertical padding centers a 24dp indicator.
     */
    val devModeClickLambda: @Composable LazyItemScope.() -> Unit = {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 12.dp),
            contentAlignment = Alignment.Center
        ) {
            LoadingIndicator(modifier = Modifier.size(24.dp))
        }
    }

    /**
     * Every BookshelfPage argument except the controller is fixed (null, 0.dp, null, null, false),
     * so calls differ only by the controller.
     */
    val headerSingleton2: @Composable (NavController) -> Unit = { controller ->
        BookshelfPage(null, 0.dp, controller, null, null, false)
    }
}
