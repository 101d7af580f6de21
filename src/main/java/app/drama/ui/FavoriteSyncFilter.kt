/*
 * FavoriteSyncCollector resets its key to an empty string, and this check drops that value.
 */
package app.drama.ui

import kotlinx.coroutines.flow.FlowCollector

/** 丢弃空白值，其余转发给下游收集器 */
class FavoriteSyncFilter(private val downstream: FlowCollector<String>) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        if (value.isBlank()) return
        downstream.emit(value)
    }
}
