/*
 * Collects AnalyticsTracker events with an EpisodeSelectionCollector, so each new index resets the
 * pending reward state and refreshes the episode; run suspends while collecting.
 */
package app.drama.ui

import androidx.compose.runtime.MutableState
import app.ads.PlaybackViewModel
import app.nav.AnalyticsTracker

internal class EpisodeSelectionJob(
    private val viewModel: PlaybackViewModel,
    private val booleanState: MutableState<Boolean>,
    private val flagState: MutableState<Boolean>
) {
    suspend fun run() {
        AnalyticsTracker.events().collect(EpisodeSelectionCollector(viewModel, booleanState, flagState))
    }
}
