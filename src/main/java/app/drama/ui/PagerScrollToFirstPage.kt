package app.drama.ui

import androidx.compose.foundation.pager.PagerState

/**
 * 滚动到第一页
 *
 * @receiver PagerState Compose 页面状态
 */
suspend fun PagerState.scrollToFirstPage() {
    // Animates rather than jumping, and suspends until the scroll ends or is cancelled.
    animateScrollToPage(0)
}
