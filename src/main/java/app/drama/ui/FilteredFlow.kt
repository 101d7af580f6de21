/*
 * Drops blank strings from a source flow: each collect runs the source through NonBlankCollector,
 * which forwards only non-blank values.
 */
package app.drama.ui

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class FilteredFlow(private val source: Flow<String>) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        source.collect(NonBlankCollector(collector))
    }

    internal class NonBlankCollector(private val collector: FlowCollector<String>) : FlowCollector<String> {
        override suspend fun emit(keyword: String) {
            when {
                // A whitespace-only value such as "  " counts as blank and is dropped.
                keyword.isBlank() -> return
                else -> collector.emit(keyword)
            }
        }
    }
}
