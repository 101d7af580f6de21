/*
 * Wraps an upstream string flow so each collection goes through NonBlankCollector, dropping empty
 * and whitespace-only values.
 */
package app.drama.ui

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class NonBlankFlow(
    private val upstream: Flow<String>
) : Flow<String> {
    /** 过滤上游的空白字符串。 */
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect(NonBlankCollector(downstream = collector))
    }
}
