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
        // A repeated index returns early, so pending actions are kept.
        if (value == viewModel.selectedEpisodeIndex) return
        viewModel.selectedEpisodeIndex = value
        // Remember whether any action was still active before it is reset.
        val hadPendingAction = viewModel.actionRunning ||
            viewModel.actionTarget != null ||
            viewModel.actionPending ||
            viewModel.queuedAction != null
        viewModel.actionPending = false
        viewModel.actionRunning = false
        viewModel.actionTarget = null
        viewModel.clearQueuedAction()
        // The flag is set only when something was actually cleared and booleanState is false. It
        // is never reset here.
        if (hadPendingAction && !booleanState.value) {
            flagState.value = true
        }
        viewModel.reloadEpisode(viewModel.currentWorkId ?: "", viewModel.currentEpisodeId ?: "")
    }
}
