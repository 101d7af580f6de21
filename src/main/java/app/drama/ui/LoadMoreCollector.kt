/*
 * Receives the last visible list position and asks for the next page once that position nears the
 * end of the loaded items.
 */
package app.drama.ui

import kotlinx.coroutines.flow.FlowCollector

internal class LoadMoreCollector(
    private val tab: SearchTabPage,
    private val loadMore: () -> Unit,
) : FlowCollector<Int> {
    override suspend fun emit(last: Int) {
                            // Stops when nothing is loaded, total is zero or less, or all items
                            // are in.
                            if (tab.items.isEmpty() || tab.total <= 0L || tab.items.size >= tab.total) return
                            if (tab.loadingMore) return
                            // 可见位置进入末尾 6 项内时加载下一页
                            val threshold = (tab.items.size - 6).coerceAtLeast(0)
                            // With 20 items loaded the threshold is 14, so position 14 onward
                            // calls loadMore.
                            if (last >= threshold) {
                                loadMore()
                            }
                        }
}
