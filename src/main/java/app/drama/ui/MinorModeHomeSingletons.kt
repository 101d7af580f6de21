/*
 * Holds three fixed composable lambdas for the minor-mode home screen. One fills a Box scope with
 * an empty-state message and a fixed-size image over the minor-mode background. One draws a
 * centered loading indicator as a lazy-list item. One shows the home content with no top padding
 * and an exit click that does nothing.
 */
package app.drama.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import app.ui.components.DukeEmptyState
import app.ui.components.LoadingIndicator

import com.fendetra.view.R

/**
 * The object's vals are set once, on first access, so every caller gets the same lambda instances
 * and their references stay stable across recompositions.
 */
object MinorModeHomeSingletons {
    /** Composable lambda for pullToRefreshContent. */
    val pullToRefreshLambda: @Composable BoxScope.() -> Unit = {
        val message = stringResource(R.string.d)

        DukeEmptyState(
            message = message,
            modifier = Modifier
                .fillMaxSize()
                .background(MinorModeBackground),
            iconRes = R.mipmap.F0,
            imageWidth = 200.dp,
            imageHeight = 160.dp
        )
    }

    /** Composable lambda for item. */
    val itemLambda: @Composable LazyItemScope.() -> Unit = {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 16.dp),
            contentAlignment = Alignment.Center
        ) {
            // The 24 dp indicator sits inside a full-width box padded 16 dp above and below, so
            // the row is at least 56 dp tall and the indicator is centered in it.
            LoadingIndicator(modifier = Modifier.size(24.dp))
        }
    }

    /** Composable lambda showing MinorModeHomeContent with no top padding and a no-op click. */
    val actionLambda: @Composable () -> Unit = {
        MinorModeHomeContent(topPadding = 0.dp, onExitClick = {})
    }
}
