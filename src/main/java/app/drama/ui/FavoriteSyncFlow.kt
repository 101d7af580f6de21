/*
 * Each collect call wraps its own collector in a new FavoriteSyncFilter, and values pass through
 * unchanged.
 */
package app.drama.ui

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** 只把上游中非空白的值传给下游 */
class FavoriteSyncFlow(private val upstream: Flow<String>) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect(FavoriteSyncFilter(collector))
    }
}
