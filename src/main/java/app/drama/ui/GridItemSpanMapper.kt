package app.drama.ui

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

/**
 * Turns a per-item span lambda into an index-based one, passing the span scope through.
 * Looks up the element at position p2 and lets provider pick its grid span.
 */
private class GridItemSpanMapper<T>(
    private val spanOf: (LazyGridItemSpanScope, T) -> GridItemSpan,
    private val items: List<T>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
        spanOf(scope, items[index])
}
