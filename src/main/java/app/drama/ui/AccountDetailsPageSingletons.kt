/*
 * Holds the composable lambdas for the account details screen as properties of one object, so each
 * lambda is built once and callers pass the same instance every time. Two entries open the same
 * page on different tabs, and two fill slots of that page's layout.
 */
package app.drama.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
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

object AccountDetailsPageSingletons {

    /**
     * Reads the box's measured maximum width and height in pixels and passes them to
     * buildHeaderGradient, so the gradient stretches over whatever space the parent gives.
     */
    val backgroundContent: @Composable (BoxWithConstraintsScope.() -> Unit) = {
        val gradientBrush = buildHeaderGradient(
            constraints.maxWidth.toFloat(),
            constraints.maxHeight.toFloat(),
        )
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(gradientBrush),
        )
    }

    /**
     * Footer row for a lazy list while more items load: a centred 24dp indicator with 12dp of
     * space above and below.
     */
    val itemContent: @Composable (LazyItemScope.() -> Unit) = {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 12.dp),
            contentAlignment = Alignment.Center,
        ) {
            LoadingIndicator(
                modifier = Modifier.size(24.dp),
            )
        }
    }

    /**
     * The Coin and Cash entries differ only in the tab that AccountDetailsPage opens on.
     */
    val coinContent: @Composable (NavController) -> Unit = {
        AccountDetailsPage(navController = it, initialTab = AccountTab.Coin)
    }

    val cashContent: @Composable (NavController) -> Unit = {
        AccountDetailsPage(navController = it, initialTab = AccountTab.Cash)
    }
}
