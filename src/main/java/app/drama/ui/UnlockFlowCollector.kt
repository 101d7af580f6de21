/*
 * Collects episode ids. When an emitted value equals episodeId, it clears that episode from
 * SelectedProductHolder and sets viewModel.busy to true. Null and other ids are ignored.
 */
package app.drama.ui

import app.ads.PlaybackViewModel
import app.drama.SelectedProductHolder
import kotlinx.coroutines.flow.FlowCollector

/** Flow 收集器，仅处理指定剧集 [episodeId]。 */
internal class UnlockFlowCollector(
    private val episodeId: String,
    private val viewModel: PlaybackViewModel,
) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        handleUnlocked(value)
    }

    private fun handleUnlocked(value: String?) {
        if (value == episodeId) {
            SelectedProductHolder.clearIfSelected(episodeId)
            viewModel.busy = true
        }
    }
}
