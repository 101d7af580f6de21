/*
 * Splits each emitted pair into first and last and forwards them to onRange, making one call per
 * emission.
 */
package app.drama.ui

import kotlinx.coroutines.flow.FlowCollector

internal class IndexRangeCollector(
    private val onRange: (first: Int, last: Int) -> Unit,
) : FlowCollector<Pair<Int, Int>> {
    override suspend fun emit(value: Pair<Int, Int>) {
        val (first, last) = value
        onRange(first, last)
    }
}
