/*
 * Unpacks each emitted pair of ints and passes both halves, in order, to the onPair callback, once
 * per emission.
 */
package app.drama.ui

import kotlinx.coroutines.flow.FlowCollector

internal class IndexPairCollector(
    private val onPair: (first: Int, second: Int) -> Unit,
) : FlowCollector<Pair<Int, Int>> {
    override suspend fun emit(value: Pair<Int, Int>) {
        val (first, second) = value
        onPair(first, second)
    }
}
