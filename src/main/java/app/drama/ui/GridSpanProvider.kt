/*
 * Adapts a three-argument span function to the two-argument span callback a lazy grid takes, by
 * looking up items[index] and passing it on.
 */
package app.drama.ui

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

class GridSpanProvider(
    private val spanFor: (LazyGridItemSpanScope, Int, ContentItem) -> GridItemSpan,
    private val items: List<ContentItem>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
        spanFor(scope, index, items[index])
}
