/*
 * Turns a pending episode request, stored as a string, into a page selection. emit ignores blank
 * values, clears the saved pending entry and splits the value into work and episode ids. It then
 * finds the first feed episode of that work that DramaCatalog.matchesEpisode accepts. On a match,
 * that index goes to selectEpisodePage together with all the collector's state; with no match
 * nothing more happens.
 */
package app.drama.ui

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.lifecycle.SavedStateHandle
import app.ads.NativeAdSlotViewModel
import app.ads.PlaybackViewModel
import app.drama.DramaCatalog
import app.drama.PlaylistItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

internal class PendingEpisodeCollector(
    private val savedStateHandle: SavedStateHandle,
    private val defaultEpisodeKey: String,
    private val episodes: List<PlaylistItem>,
    private val pagerState: PagerState,
    private val keepPosition: Boolean,
    private val scope: CoroutineScope,
    private val viewModel: PlaybackViewModel,
    private val playingState: MutableState<Boolean>,
    private val slotViewModel: NativeAdSlotViewModel,
    private val activity: android.app.Activity?,
    private val workId: String,
    private val episodeId: String,
    private val context: android.content.Context,
    private val durationState: MutableLongState,
    private val sheetState: MutableState<Boolean>,
    private val speedState: MutableState<Float>,
    private val loadingState: MutableState<Boolean>,
    private val completedState: MutableState<Boolean>,
    private val touched: BooleanArray,
    private val callbackState: androidx.compose.runtime.State<() -> Unit>
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        if (value.isBlank()) return
        // The entry is cleared before matching, so it is blank even when no episode matches; a
        // blank value returns at the check above.
        savedStateHandle["drama_pending_episode"] = ""
        // The pending value is "workId\tepisodeId"; without a tab the whole value is the episode id.
        val pendingWorkId = value.substringBefore('\t', defaultEpisodeKey)
        val pendingEpisodeId = value.substringAfter('\t', value)
        val index = episodes.indexOfFirst {
            it is PlaylistItem.PlaylistEpisode &&
                it.workId == pendingWorkId &&
                DramaCatalog.matchesEpisode(it.episode, pendingWorkId, pendingEpisodeId)
        }
        if (index >= 0) {
            selectEpisodePage(
                pagerState,
                episodes,
                keepPosition,
                scope,
                viewModel,
                playingState,
                slotViewModel,
                activity,
                workId,
                episodeId,
                context,
                durationState,
                sheetState,
                speedState,
                loadingState,
                completedState,
                touched,
                callbackState,
                index
            )
        }
    }
}
