/*
 * Animates the pager to a page fixed at construction, suspending until the animation finishes.
 */
package app.drama.ui

import androidx.compose.foundation.pager.PagerState

internal class PagerScrollToPageAction(
    private val pagerState: PagerState,
    private val page: Int,
) {
    suspend fun scrollToPage() {
        pagerState.animateScrollToPage(page)
    }
}
