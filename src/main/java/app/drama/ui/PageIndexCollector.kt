/*
 * Flow collector that stores each emitted page index in UiStateHolder.currentPage.
 */
package app.drama.ui

import kotlinx.coroutines.flow.FlowCollector

/**
 * 页面索引收集器
 */
object PageIndexCollector : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        UiStateHolder.currentPage = value
    }
}
