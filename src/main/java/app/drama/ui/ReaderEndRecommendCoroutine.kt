/*
 * Handles the reader reaching the end of its list. It either appends the next chapter to the
 * loaded chapters or saves the scroll position and opens the finished-chapter recommendation
 * screen. determineNextNavigationAction picks the branch from tail, initialIdx and the current
 * entries. The holder mutex and loadingState together keep a second end-handling pass from running
 * while one is active, and finally releases both.
 */
package app.drama.ui

import android.app.Activity
import android.content.Context
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import app.catalog2.ReaderChapterSlice
import app.catalog2.noopSuspend
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Mutex
import app.navigation.ComicNavigation
import app.ads.BannerScheduleViewModel
import app.ads.ChapterStateViewModel
import app.ads.NativeAdSlotViewModel
import java.util.HashMap
import java.util.HashSet

internal suspend fun readerEndRecommendCoroutine(
    holder: Mutex,
    entries: List<ReaderChapterSlice>,
    visited: HashSet<String>,
    tail: Boolean,
    listState: LazyListState,
    items: List<ChapterItem>,
    navController: NavController,
    bookId: String,
    itemsState: MutableState<List<ChapterItem>>,
    endHandled: MutableState<Boolean>,
    loadingState: MutableState<Boolean>,
    initialIdx: Int,
    chapterMap: HashMap<String, ChapterCache>,
    chapterState: ChapterStateViewModel,
    requestedIdx: Long?,
    visible: Boolean,
    scope: CoroutineScope,
    pager: MutableState<Int>,
    pagerKey: MutableState<String?>,
    activity: Activity,
    context: Context,
    routeKey: String,
    bannerVm: BannerScheduleViewModel,
    chapterIdx: MutableState<Int>,
    chapterRef: String,
    loadedChapters: MutableState<List<ReaderChapterSlice>>,
    lastKnownIdx: MutableIntState,
    holderVm: Mutex,
    visitedChapters: MutableState<HashSet<String>>,
    pagerDirection: MutableState<Boolean>,
    chapterLoadState: MutableState<Boolean>,
    showAds: Boolean,
    adVm: NativeAdSlotViewModel,
    lastAdIndex: MutableState<Int>,
    pendingIdx: MutableIntState,
    backStackEntry: NavBackStackEntry?,
) {
    // Returns before taking the lock when canHandleEndRecommendation reports true for the current
    // items and end flag.
    if (canHandleEndRecommendation(itemsState, endHandled)) {
        return
    }
    // tryLock does not suspend, so if another pass holds the mutex this call is dropped rather
    // than queued; it sits outside try so a failed attempt never reaches unlock.
    if (!holder.tryLock()) {
        return
    }
    // From here on, every return passes through finally, which releases the lock and clears the
    // loading flag if this call set it.
    var startedLoad = false
    try {
        // If a load is already marked in flight, this pass ends; startedLoad stays false, so
        // finally leaves that flag alone.
        if (isLoadingInFlight(loadingState)) {
            return
        }
        val currentEntries = currentEntries(entries)
        // With no entries there is nothing to append or navigate from; this check also guarantees
        // that last() below cannot throw.
        if (currentEntries.isEmpty()) {
            return
        }
        setLoadingInFlight(loadingState, true)
        startedLoad = true

        when (determineNextNavigationAction(tail, initialIdx, currentEntries)) {
            EndRecommendationAction.APPEND_NEXT -> {
                // The label is resolved from the last loaded entry, and a null label ends the pass
                // with nothing loaded.
                val requestedId = resolveEntryLabel(tail, initialIdx, currentEntries.last(), currentEntries) ?: return
                // Chapters already recorded as visited are not requested again.
                if (visited.contains(requestedId)) {
                    return
                }
                // Matching uses ComicNavigation.isSameChapterId rather than plain equality, so an
                // already-loaded chapter is not appended twice.
                if (currentEntries.any { ComicNavigation.isSameChapterId(it.chapterId, requestedId) }) {
                    return
                }

                val newChapter =
                    requestChapterReward(
                        tail,
                        visited,
                        chapterMap,
                        chapterState,
                        itemsState,
                        requestedIdx,
                        bookId,
                        visible,
                        scope,
                        pager,
                        pagerKey,
                        activity,
                        context,
                        routeKey,
                        bannerVm,
                        chapterIdx,
                        chapterRef,
                        loadedChapters,
                        lastKnownIdx,
                        holderVm,
                        visitedChapters,
                        pagerDirection,
                        chapterLoadState,
                        requestedId,
                        tail,
                    )
                // A null result leaves loadedChapters unchanged and schedules no scroll.
                if (newChapter != null) {
                    // The new chapter goes after the existing ones, so entries [c1, c2] become
                    // [c1, c2, c3].
                    setLoadedChapters(loadedChapters, toLoadedChapters(currentEntries + newChapter))
                    // Scrolling is scheduled only after the list includes the new chapter, keyed
                    // by its chapterId.
                    scheduleChapterScroll(
                        showAds,
                        chapterState,
                        adVm,
                        bookId,
                        lastAdIndex,
                        pendingIdx,
                        newChapter.chapterId,
                    )
                }
            }

            EndRecommendationAction.OPEN_END_RECOMMEND -> {
                // Remember the list position so the reader can be restored when returning.
                buildRecommendationAnchor(listState, items)?.let { anchor ->
                    backStackEntry?.savedStateHandle?.set(
                        "reader_end_recommend_return_row_key",
                        anchor.rowKey,
                    )
                    backStackEntry?.savedStateHandle?.set(
                        "reader_end_recommend_return_offset_px",
                        anchor.offsetPx,
                    )
                }
                noopSuspend()
                // Navigation happens even when no anchor or back stack entry exists, and the
                // target is always the last loaded chapter.
                ComicNavigation.navigateToFinishedChapter(navController, bookId, currentEntries.last().chapterId)
            }
        }
    } finally {
        // Only the call that set the flag clears it, including after the early returns inside the
        // branches.
        if (startedLoad) {
            setLoadingInFlight(loadingState, false)
        }
        holder.unlock()
    }
}
