/*
 * Snaps the pager to page, then animates the list to the same item index once the pager has
 * finished.
 */
package app.drama.ui

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.pager.PagerState

object PagerScrollLoader {
    suspend fun scrollTo(pagerState: PagerState, page: Int, listState: LazyListState) {
        pagerState.scrollToPage(page)
        listState.animateScrollToItem(page)
    }
}
