package app.drama.ui

import app.store.PrefsStore
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow collector that marks chapter title as shown when count is positive.
 */
internal class PositiveCountCollector(
    private val prefs: PrefsStore,
    private val key: String
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        addIfPositive(value)
    }

    private suspend fun addIfPositive(count: Int) {
        when {
            // Zero and negative counts are ignored, and an already shown title is not marked a
            // second time.
            count <= 0 || prefs.isChapterTitleShown(key) -> return
            else -> prefs.markChapterTitleShown(key)
        }
    }
}
