/*
 * Packages the pager, activity, scope and the screen's state holders into one suspending call that
 * hands them all to runNavigationSuspend. It adds no logic of its own; each invocation forwards
 * the same captured references.
 */
package app.drama.ui

import android.app.Activity
import android.content.Context
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import app.ads.PlaybackViewModel
import kotlinx.coroutines.CoroutineScope

private class PagerActionSuspend(
    private val playerStore: PlaybackViewModel,
    private val pagerState: PagerState,
    private val activity: Activity,
    private val scope: CoroutineScope,
    private val pendingFlag: MutableState<Boolean>,
    private val workId: String,
    private val progressMap: Map<String, Int>,
    private val visibleFlag: MutableState<Boolean>,
    private val dragFraction: MutableFloatState,
    private val expandedFlag: MutableState<Boolean>,
    private val context: Context,
    private val startTime: MutableLongState,
) {

    suspend operator fun invoke() {
        // State holders such as pendingFlag and startTime are passed by reference, so
        // runNavigationSuspend reads their current values at call time and its writes are seen by
        // every other holder of them.
        runNavigationSuspend(
            playerStore = playerStore,
            pagerState = pagerState,
            activity = activity,
            scope = scope,
            pendingFlag = pendingFlag,
            workId = workId,
            progressMap = progressMap,
            visibleFlag = visibleFlag,
            dragFraction = dragFraction,
            expandedFlag = expandedFlag,
            context = context,
            startTime = startTime,
        )
    }
}
