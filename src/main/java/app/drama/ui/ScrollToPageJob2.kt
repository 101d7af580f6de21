/*
 * Suspends to move the pager to a fixed page without animation.
 */
package app.drama.ui

import androidx.compose.foundation.pager.PagerState

internal class ScrollToPageJob2(private val state: PagerState, private val page: Int) {
    suspend fun invokeSuspend() {
        state.scrollToPage(page)
    }
}
