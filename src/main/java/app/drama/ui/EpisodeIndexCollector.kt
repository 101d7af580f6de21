/*
 * Mirrors playback index events into the view model: a repeat of the current index is ignored, and
 * a new one is stored and its episode refreshed.
 */
package app.drama.ui

import app.ads.PlaybackViewModel
import kotlinx.coroutines.flow.FlowCollector

internal class EpisodeIndexCollector(
    private val viewModel: PlaybackViewModel
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        if (value == viewModel.index) return
        viewModel.index = value
        viewModel.refreshEpisode(viewModel.selectedWorkId ?: "", viewModel.episodeId ?: "")
    }
}
