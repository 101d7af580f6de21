/*
 * Collects (position, count) pairs and calls callScheduleAutoLoad when enabled is true,
 * getter(loadingMore) and checkRefreshing(refreshing) are both false, and count is nonzero.
 */
package app.drama.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

private class ScrollOffsetCollector(
    private val enabled: Boolean,
    private val loadingMore: MutableState<Boolean>,
    private val refreshing: MutableState<Boolean>,
    private val scope: CoroutineScope,
) : FlowCollector<Pair<Int, Int>> {
    override suspend fun emit(value: Pair<Int, Int>) {
        val (position, count) = value
        if (enabled && !getter(loadingMore) && !checkRefreshing(refreshing) && count != 0) {
            // 距末尾 6 项以内（不小于 0）时触发自动加载
            if (position >= (count - 6).coerceAtLeast(0)) {
                callScheduleAutoLoad(enabled, scope, loadingMore, refreshing)
            }
        }
    }
}
