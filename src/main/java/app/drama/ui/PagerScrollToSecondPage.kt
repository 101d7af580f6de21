/*
 * Suspends while animating the pager to page index 1.
 */
package app.drama.ui

import androidx.compose.foundation.pager.PagerState

/**
 * 滚动到第二页
 */
suspend fun PagerState.scrollToSecondPage() {
    animateScrollToPage(1)
}
