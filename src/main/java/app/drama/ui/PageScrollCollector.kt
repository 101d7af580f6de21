/*
 * Stores each emitted index in UiStateHolder.visibleItemIndex, overwriting the previous value.
 */
package app.drama.ui

import kotlinx.coroutines.flow.FlowCollector

internal object PageScrollCollector : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        UiStateHolder.visibleItemIndex = value
    }
}
