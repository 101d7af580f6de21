/*
 * Reacts to a new seek index: a repeat of the current seekIndex is skipped. Otherwise the index is
 * stored, every pending reward field is reset, and the episode is refreshed with null ids passed
 * as empty strings.
 */
package app.drama.ui

import androidx.compose.runtime.MutableState
import app.ads.PlaybackViewModel
import kotlinx.coroutines.flow.FlowCollector

internal class EpisodeSelectionCollector(
    private val viewModel: PlaybackViewModel,
    private val booleanState: MutableState<Boolean>,
    private val flagState: MutableState<Boolean>
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        if (value == viewModel.seekIndex) return
        viewModel.seekIndex = value
        // Remember whether any action was still active before it is reset.
        val hadPendingAction = viewModel.rewardLoading ||
            viewModel.pendingRewardId != null ||
            viewModel.pending ||
            viewModel.rewardBlock != null
        viewModel.pending = false
        viewModel.rewardLoading = false
        viewModel.pendingRewardId = null
        viewModel.rewardBlock = null
        // flagState is raised only when something was pending and booleanState is false; it is
        // never cleared here.
        if (hadPendingAction && !booleanState.value) {
            flagState.value = true
        }
        viewModel.refreshEpisode(viewModel.selectedWorkId ?: "", viewModel.episodeId ?: "")
    }
}
