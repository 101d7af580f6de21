/*
 * Runs the reading-session setup by handing every argument, in declared order, to initializeSync.
 * The two mutexes, the loaded AtomicBoolean and the MutableState holders are object references, so
 * initializeSync works directly on the caller's shared state.
 */
package app.drama.ui

import android.app.Activity
import android.content.Context
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import app.catalog2.ReaderChapterSlice
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Mutex
import app.ads.BannerScheduleViewModel
import app.ads.ChapterStateViewModel
import app.ads.NativeAdSlotViewModel
import java.util.HashMap
import java.util.HashSet
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Any change to this parameter list must be mirrored in the initializeSync call, because arguments
 * are positional and several neighbours share a type, such as the MutableState<Boolean> holders
 * and the two Mutex values.
 */
internal suspend fun readingSessionCoroutine(
    holder: Mutex,
    entries: List<ReaderChapterSlice>,
    items: List<ChapterItem>,
    listState: LazyListState,
    loaded: AtomicBoolean,
    tail: Boolean,
    visited: HashSet<String>,
    itemsState: MutableState<List<ChapterItem>>,
    indexState: MutableState<Int>,
    offsetState: MutableState<Int>,
    requestedState: MutableState<Int?>,
    chapterMap: HashMap<String, ChapterCache>,
    chapterState: ChapterStateViewModel,
    requestedIdx: Long?,
    chapterRef: String,
    visible: Boolean,
    scope: CoroutineScope,
    pager: MutableState<Int>,
    pagerKey: MutableState<String?>,
    activity: Activity,
    context: Context,
    routeKey: String,
    bannerVm: BannerScheduleViewModel,
    chapterIdx: MutableState<Int>,
    chapterTitle: String,
    loadedChapters: MutableState<List<ReaderChapterSlice>>,
    lastKnownIdx: MutableIntState,
    holderVm: Mutex,
    visitedChapters: MutableState<HashSet<String>>,
    pagerDirection: MutableState<Boolean>,
    chapterLoadState: MutableState<Boolean>,
    seenChapterIds: Set<String>,
    showAds: Boolean,
    adVm: NativeAdSlotViewModel,
    lastAdIndex: MutableState<Int>,
    pendingIdx: MutableIntState,
) {
    // The body is a block, so whatever initializeSync returns is discarded and callers get Unit
    // once it finishes.
    initializeSync(
        holder,
        entries,
        items,
        listState,
        loaded,
        tail,
        visited,
        itemsState,
        indexState,
        offsetState,
        requestedState,
        chapterMap,
        chapterState,
        requestedIdx,
        chapterRef,
        visible,
        scope,
        pager,
        pagerKey,
        activity,
        context,
        routeKey,
        bannerVm,
        chapterIdx,
        chapterTitle,
        loadedChapters,
        lastKnownIdx,
        holderVm,
        visitedChapters,
        pagerDirection,
        chapterLoadState,
        seenChapterIds,
        showAds,
        adVm,
        lastAdIndex,
        pendingIdx,
    )
}
