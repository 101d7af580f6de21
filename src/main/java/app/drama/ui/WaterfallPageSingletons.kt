/*
 * Holds shared composable lambdas for the waterfall page: a full-width cell with a centered 24dp
 * loading indicator, and a placeholder that shows WaterfallChannelPage. Because they are fields of
 * an object, each lambda exists once for the whole process rather than being rebuilt on every
 * composition.
 */
package app.drama.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import app.ui.components.LoadingIndicator

/** 瀑布流页面单例集合 */
object WaterfallPageSingletons {
    val itemLambda: @Composable (LazyStaggeredGridItemScope) -> Unit = { renderLoadingIndicator(it) }
    val placeholderLambda: @Composable () -> Unit = { renderEmptyPlaceholder() }

    @Composable
    fun renderLoadingIndicator(scope: LazyStaggeredGridItemScope) {
        Box(modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp), contentAlignment = Alignment.Center) {
            LoadingIndicator(modifier = Modifier.size(24.dp))
        }
    }

    @Composable
    fun renderEmptyPlaceholder() {
        WaterfallChannelPage()
    }
}
