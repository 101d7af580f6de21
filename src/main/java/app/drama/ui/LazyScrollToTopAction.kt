/*
 * Scrolls whichever layout is active back to item 0, then asks BookshelfStore for a page keyed by
 * the sort order's code. When listLayout is true the list state is used; otherwise the grid state
 * is used.
 */
package app.drama.ui

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.MutableState
import app.bookshelf.SortOrder
import app.bookshelf.getCode
import app.reading.BookshelfStore

internal class LazyScrollToTopAction(
    private val listState: LazyListState,
    private val gridState: LazyGridState,
    private val sortOrder: SortOrder,
    private val listLayout: MutableState<Boolean>,
) {
    suspend fun scrollToTop() {
        if (listLayout.value) {
            listState.scrollToItem(0)
        } else {
            gridState.scrollToItem(0)
        }
        // The request runs only after scrollToItem returns, so it always follows the jump to the
        // top.
        BookshelfStore.requestPage(sortOrder.getCode())
    }
}
