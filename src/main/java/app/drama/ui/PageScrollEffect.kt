/*
 * Runs one of two suspending paths. One hands all playback and pager state to
 * runNavigationSuspend. The other waits until the entry with pageKey appears in the feed, then
 * animates the pager to it. snapshotFlow re-runs the feed lookup whenever snapshot state it reads
 * changes, so the wait ends once the view model's lists contain the key. The found index is kept
 * in targetPage across the frame wait.
 */
package app.drama.ui

import android.app.Activity
import android.content.Context
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.withFrameNanos
import app.ads.PlaybackViewModel
import app.drama.DramaCatalog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first

internal class PageScrollEffect(
    private val useNavigation: Boolean,
    private val pagerState: PagerState,
    private val viewModel: PlaybackViewModel,
    private val activity: Activity,
    private val scope: CoroutineScope,
    private val sourceState: MutableState<Boolean>,
    private val episodeKey: String,
    private val episodeIndexMap: Map<String, Int>,
    private val indexState: MutableState<Boolean>,
    private val progressState: MutableFloatState,
    private val playingState: MutableState<Boolean>,
    private val context: Context,
    private val positionState: MutableLongState
    ,
    private val pageKey: String
) {
    /**
     * Stays 0 until the key has been found.
     */
    private var targetPage = 0

    suspend fun invokeSuspend(): Any? {
        if (useNavigation) {
            app.drama.ui.runNavigationSuspend(
                viewModel,
                pagerState,
                activity,
                scope,
                sourceState,
                episodeKey,
                episodeIndexMap,
                indexState,
                progressState,
                playingState,
                context,
                positionState
            )
            return Unit
        }

        // 等待目标项出现在列表中，再等一帧后滚动过去
        val page = snapshotFlow { indexOfKey(viewModel, pageKey) }.first { it >= 0 }
        targetPage = page
        withFrameNanos(Companion::onFrame)
        pagerState.animateScrollToPage(targetPage)
        return Unit
    }

    companion object {
        /**
         * Rebuilds the feed from the view model's works, recent works and selected ids, and
         * returns the position of the first entry with a matching key, or -1.
         */
        private fun indexOfKey(viewModel: PlaybackViewModel, key: String): Int {
            return DramaCatalog.buildFeed(
                works = viewModel.works,
                inserts = viewModel.recentWorks,
                dismissedAdKeys = viewModel.selectedIds
            ).indexOfFirst { it.key == key }
        }

        /**
         * The frame callback for withFrameNanos; it ignores the frame time.
         */
        private fun onFrame(nanos: Long) = Unit
    }
}
