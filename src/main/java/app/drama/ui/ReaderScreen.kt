/*
 * Runs the comic reader: a vertical list of rows built from the chapters listed so far, with
 * chapter gates, chrome and bottom sheets drawn over it. The opening effect loads the start
 * chapter (and, after recreation, the chapters listed before) into loadedChapters, and each change
 * of that list goes to readingSessionCoroutine together with the row, scroll and ad state;
 * initializeSync rebuilds the rows with buildReaderRows under the holder mutex. Reaching the last
 * row goes to readerEndRecommendCoroutine, which either appends the next chapter or opens the end
 * page. pagerKey names the chapter whose chapterMap outcome is gated; the overlays read that
 * state, and when the key turns null over a Ready outcome that chapter is listed. Other screens
 * talk to the reader through keys in the back-stack entry's savedStateHandle.
 */
package app.drama.ui

import android.app.Activity
import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import ad.nativeview.RewardAdManager
import app.ads.BannerScheduleViewModel
import app.ads.ChapterStateViewModel
import app.ads.NativeAdSlotViewModel
import app.catalog.ProductDetailDto
import app.catalog2.ChapterCatalog
import app.catalog2.DramaMapper
import app.catalog2.ReaderChapterSlice
import app.common.Toaster
import app.common.findActivity
import app.navigation.AppRoutes
import app.navigation.ComicNavigation
import app.navigation.navigateToComicReportAfterLogin
import app.navigation.navigateToMembershipFromReader
import app.navigation.navigateToReaderWithPage
import app.search2.SearchComicItem
import app.store.PrefsStore
import app.ui.components.DukeEmptyState
import app.ui.components.LoadingIndicator
import app.ui.components.TitleBarContent
import app.ui.dialog.ComicCatalogBottomSheet
import app.ui.dialog.ComicDetailShareBottomSheet
import app.ui.dialog.ReaderMembershipRequiredDialog
import app.ui.dialog.ShowTwoButtonDialog
import com.fendetra.view.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import ui.comic.ComicWorkIntroSection
import ui.comic.ReaderImmersiveSystemBars
import ui.comic.ZoomableReaderImage
import java.util.HashMap
import java.util.HashSet
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The background colour fills both the reader box and the system bars, so the immersive bars blend
 * with the pages in either mode; the accent colour is used only for the bottom bar buttons.
 */
private val ReaderDayBackground = Color(0xFFFFFFFF)
private val ReaderNightBackground = Color(0xFF141414)
private val ReaderAccent = Color(0xFFFF7700)

/**
 * 漫画阅读页 `comic_reader/{comicId}?chapterId=`：竖向长图阅读，读到章末自动接续下一话，
 * 无下一话时进入尾页推荐；VIP / 游客 / 激励视频解锁拦截；夜间模式、目录、分享。
 *
 * The three view models belong to the back-stack entry (see the graph), so the chapters read stay
 * counted while the reader is recreated for another opening chapter.
 */
@Composable
fun ReaderScreen(
    navController: NavController,
    comicId: String,
    chapterId: String,
    nativeAdSlotViewModel: NativeAdSlotViewModel,
    bannerScheduleViewModel: BannerScheduleViewModel,
    chapterStateViewModel: ChapterStateViewModel,
    backStackEntry: NavBackStackEntry,
) {
    val context = LocalContext.current
    // Without a host Activity the reader draws nothing, because the banner, native ad and reward
    // video calls below all need one.
    val activity = remember(context) { context.findActivity() } ?: return
    val scope = rememberCoroutineScope()
    val prefs = remember(context) { PrefsStore.getInstance(context) }
    // Null for a non-numeric comic id; the detail fetch is then skipped and the share sheet gets
    // no shelf action.
    val productId = remember(comicId) { comicId.trim().toLongOrNull() }
    // Used as the prefix of the chapter-end native ad slot keys
    // (NativeAdSlotViewModel.buildKey(routeKey, chapterId) in initializeSync).
    val routeKey = remember(comicId) { "comic_reader/$comicId" }
    // Chapter-end native ad slots are listed and loaded unless the user is a member.
    val showAds = !prefs.getBoolean("membership_vip_active")

    val listState = rememberLazyListState()
    // Load outcomes keyed by the requested chapter key and by the served chapter id (see
    // startPageLoad). A plain HashMap is not snapshot state, so writing it does not recompose; the
    // gate overlay reads it again only when pagerKey or rows change.
    val chapterMap = remember { HashMap<String, ChapterCache>() }
    val loadedChapters = remember { mutableStateOf(emptyList<ReaderChapterSlice>()) }
    val itemsState = remember { mutableStateOf(emptyList<ChapterItem>()) }
    // visited is the plain set of listed chapter ids. visitedChapters holds a set that
    // initializeSync replaces with a new copy, never mutates, so its observers see each change.
    val visited = remember { HashSet<String>() }
    val visitedChapters = remember { mutableStateOf(HashSet<String>()) }
    // holder serialises row rebuilds in initializeSync and is handed to the end handler; holderVm
    // serialises chapter loads in requestChapterReward, so two appends cannot fetch at once.
    val holder = remember { Mutex() }
    val holderVm = remember { Mutex() }
    // Stays false until the first non-empty row build has done its one-time scroll restore;
    // restartAt sets it back to false so a new start restores again.
    val loaded = remember { AtomicBoolean(false) }
    // pager counts loads served in this reader (startPageLoad adds one for each fresh Ready
    // fetch). pagerKey is the gate key: non-null while a chapter waits at a gate.
    val pager = remember { mutableStateOf(0) }
    val pagerKey = remember { mutableStateOf<String?>(null) }
    // chapterIdx mirrors the size of the view model's chapterReadCounts after each served load;
    // lastKnownIdx is the row index of the last chapter heading after each rebuild, -1 when none.
    val chapterIdx = remember { mutableStateOf(0) }
    val lastKnownIdx = remember { mutableIntStateOf(0) }
    // True when the chapter now in view sits at or after the previous one in the listed order;
    // requestChapterReward also sets it from its forward flag.
    val pagerDirection = remember { mutableStateOf(true) }
    val chapterLoadState = remember { mutableStateOf(true) }
    val loadingState = remember { mutableStateOf(false) }
    // These three survive recreation: endHandled stops the end page from opening twice, and
    // indexState with offsetState hold the first visible row and its pixel offset for the restore
    // in initializeSync.
    val endHandled = rememberSaveable { mutableStateOf(false) }
    val indexState = rememberSaveable { mutableStateOf(0) }
    val offsetState = rememberSaveable { mutableStateOf(0) }
    // A row index that, on the first fill, wins over indexState; it is set only when returning
    // from the end page and cleared once used.
    val requestedState = remember { mutableStateOf<Int?>(null) }
    // Index into the listed chapters of the last one whose chapter-end ad was requested; -1 means
    // none, so index 0 loads first. With 3 chapters listed and lastAdIndex 1, only the chapter at
    // index 2 is requested.
    val lastAdIndex = remember { mutableStateOf(-1) }
    // Count of chapters appended since the last row build; initializeSync scrolls to the heading
    // of entries[size - pendingIdx] and resets it. With 4 chapters and pendingIdx 1 that is
    // entries[3], the new one; with pendingIdx 2 it is entries[2], the first of the two appended.
    val pendingIdx = remember { mutableIntStateOf(0) }
    // submitting stops a second unlock request while one runs; readyState and refreshingState are
    // written by loadUnlockedChapter.
    val submitting = remember { mutableStateOf(false) }
    val readyState = remember { mutableStateOf(false) }
    val refreshingState = remember { mutableStateOf(false) }

    // The chapter the reader (re)starts from, and the chapters listed when it last left composition.
    var startChapter by rememberSaveable(comicId) { mutableStateOf(chapterId) }
    // Incremented to rerun the opening load even when startChapter does not change, as in a retry
    // of the same chapter. It is remembered, not saved.
    var startNonce by remember { mutableIntStateOf(0) }
    // Written each time the listed chapters change, so after recreation the opening effect can
    // reload the same run of chapters.
    var savedChapterIds by rememberSaveable(comicId) { mutableStateOf(ArrayList<String>()) }
    // "1" stands for the first chapter, the same default startPageLoad uses for a blank reference.
    var currentChapterId by rememberSaveable(comicId) { mutableStateOf(chapterId.trim().ifEmpty { "1" }) }

    // Read from prefs once per composition and written back on each toggle.
    var nightMode by remember { mutableStateOf(prefs.isNightMode()) }
    var chromeVisible by remember { mutableStateOf(false) }
    var catalogVisible by remember { mutableStateOf(false) }
    val shareVisibleState = remember { mutableStateOf(false) }
    // Delegates to shareVisibleState so ShelfToggleLambda can close the sheet through the state
    // object itself.
    var shareVisible by shareVisibleState
    var favorited by remember { mutableStateOf(false) }
    var introExpanded by remember { mutableStateOf(false) }
    // Starts from the detail the view model already holds, so a recreated reader does not fetch it
    // again; the effect below fetches only while it is null.
    var detail by remember { mutableStateOf(chapterStateViewModel.currentChapter) }
    val background = if (nightMode) ReaderNightBackground else ReaderDayBackground

    // The work's detail feeds the intro row, the share text and the catalog status.
    LaunchedEffect(productId) {
        if (detail == null && productId != null) {
            // A failed fetch leaves detail null: the intro stays empty, the title falls back to an
            // empty name and the catalog sheet uses ChapterCatalog.getStatusInfo.
            detail = runCatching { DramaMapper.fetchDetail(productId) }.getOrNull()
                ?.also { chapterStateViewModel.currentChapter = it }
        }
    }
    // The intro row is shown once per comic, above its first chapter.
    val introText = remember(detail, comicId) {
        val d = detail
        // Empty once prefs say the intro was shown for this comic. Because it is remembered on
        // detail and comicId only, marking it shown at 478 does not hide the intro from a reader
        // that is still composed.
        if (d == null || prefs.isChapterTitleShown(comicId)) "" else DramaMapper.getDescription(d)
    }

    // Moves the reader to another chapter. If that chapter's heading is already a row, it only
    // scrolls there; otherwise it clears the listed chapters, the restore position and any gate,
    // and changes startChapter and startNonce so the opening effect loads from the target.
    // chapterMap is kept, so a chapter already served Ready is reused without a fetch.
    fun restartAt(target: String) {
        val id = target.trim().ifEmpty { "1" }
        // Ids are compared with ComicNavigation.sameChapter, as findItemKey does, so a heading
        // matches when that check treats the two ids as one chapter.
        val listed = itemsState.value.indexOfFirst {
            it is ChapterItem.ChapterHeading && ComicNavigation.sameChapter(it.chapterId, id)
        }
        if (listed >= 0) {
            scope.launch { listState.scrollToItem(listed) }
            return
        }
        // Resetting loaded, indexState and offsetState together makes the new list open at its top
        // instead of at the old scroll position; clearing savedChapterIds stops the opening effect
        // from reloading the old run.
        savedChapterIds = ArrayList()
        loadedChapters.value = emptyList()
        visited.clear()
        loaded.set(false)
        lastAdIndex.value = -1
        indexState.value = 0
        offsetState.value = 0
        endHandled.value = false
        pagerKey.value = null
        currentChapterId = id
        startChapter = id
        // The nonce change restarts the effect even when id equals the current startChapter.
        startNonce++
    }

    // Opening chapter, and the chapters appended before the reader last left composition.
    LaunchedEffect(startChapter, startNonce) {
        // While this is true and no rows exist, the screen shows the full-screen loading indicator
        // instead of the failure state.
        chapterLoadState.value = true
        val first = readerLoadCoroutine(
            startChapter, productId, chapterStateViewModel, comicId, true, scope, chapterMap, pager, pagerKey,
            activity, context, routeKey, bannerScheduleViewModel, chapterIdx, "", lastKnownIdx,
        )
        // Only a Ready outcome lists anything; for any other outcome the overlays show the gate
        // from pagerKey and chapterMap.
        val firstSlice = (first as? BlockingAdState.Ready)?.slice
        if (firstSlice != null) {
            val list = arrayListOf(firstSlice)
            val restore = savedChapterIds
            // The saved run is reloaded only when it holds more than one id and starts at the
            // chapter just opened. Loading stops at the first chapter that is not Ready: saved [5,
            // 6, 7] with 7 gated lists [5, 6].
            if (restore.size > 1 && ComicNavigation.sameChapter(restore.first(), firstSlice.chapterId)) {
                for (id in restore.drop(1)) {
                    val next = readerLoadCoroutine(
                        id, productId, chapterStateViewModel, comicId, true, scope, chapterMap, pager, pagerKey,
                        activity, context, routeKey, bannerScheduleViewModel, chapterIdx, "", lastKnownIdx,
                    )
                    list += (next as? BlockingAdState.Ready)?.slice ?: break
                }
            }
            // Back from the end page: the row it was opened from comes back into view.
            val anchorKey = backStackEntry.savedStateHandle.get<String>("reader_end_recommend_return_row_key")
            if (anchorKey != null) {
                val rows = buildReaderRows(list, introText, showAds)
                requestedState.value = rows.indexOfFirst { it.key == anchorKey }.takeIf { it >= 0 }
                offsetState.value = backStackEntry.savedStateHandle.get<Int>("reader_end_recommend_return_offset_px") ?: 0
                // Both keys are removed so a later restart does not jump to the same row again.
                backStackEntry.savedStateHandle.remove<String>("reader_end_recommend_return_row_key")
                backStackEntry.savedStateHandle.remove<Int>("reader_end_recommend_return_offset_px")
            }
            // The served id replaces a reference such as "1", and the favourite flag comes from
            // the entry stored under that id. Setting loadedChapters last starts the row effect
            // with the full list.
            currentChapterId = firstSlice.chapterId
            favorited = chapterMap[firstSlice.chapterId]?.favorited == true
            loadedChapters.value = list
        }
        chapterLoadState.value = false
    }

    // Rows, read marks and the scroll restore follow the loaded chapters.
    LaunchedEffect(loadedChapters.value) {
        val entries = loadedChapters.value
        // Kept for the restore after recreation, in listed order.
        savedChapterIds = ArrayList(entries.map { it.chapterId })
        // The intro is marked shown only once a list that starts at the first chapter has been
        // listed with intro text.
        if (introText.isNotEmpty() && entries.firstOrNull()?.isFirstChapter == true) prefs.markChapterTitleShown(comicId)
        readingSessionCoroutine(
            holder, entries, itemsState.value, listState, loaded, false, visited, itemsState, indexState,
            offsetState, requestedState, chapterMap, chapterStateViewModel, productId, startChapter, true, scope,
            pager, pagerKey, activity, context, routeKey, bannerScheduleViewModel, chapterIdx, introText,
            loadedChapters, lastKnownIdx, holderVm, visitedChapters, pagerDirection, chapterLoadState,
            chapterStateViewModel.viewedIds, showAds, nativeAdSlotViewModel, lastAdIndex, pendingIdx,
        )
    }

    // The chapter in view: title bar, catalog highlight and the reader entry's display chapter.
    LaunchedEffect(listState) {
        // Emits on each change of the first visible row or its offset, and stores both each time,
        // so the saved pair always holds the latest position.
        snapshotFlow { listState.firstVisibleItemIndex to listState.firstVisibleItemScrollOffset }.collect { (index, offset) ->
            indexState.value = index
            offsetState.value = offset
            val row = itemsState.value.getOrNull(index) ?: return@collect
            // The intro row has no chapter, so it counts as the first listed chapter.
            val id = row.chapterIdOrNull() ?: loadedChapters.value.firstOrNull()?.chapterId ?: return@collect
            if (id != currentChapterId) {
                // With [a, b, c] listed and b current, moving to c gives 2 >= 1, true; moving back
                // to a gives 0 >= 1, false.
                pagerDirection.value = loadedChapters.value.indexOfFirst { it.chapterId == id } >=
                    loadedChapters.value.indexOfFirst { it.chapterId == currentChapterId }
                currentChapterId = id
            }
            // The display chapter is written on every emission, including scroll moves within one
            // chapter.
            backStackEntry.savedStateHandle["reader_current_chapter_display"] = id
        }
    }

    // Reaching the last row appends the next chapter, or opens the end page after the last one.
    LaunchedEffect(listState) {
        snapshotFlow {
            val info = listState.layoutInfo
            // Pairing the flag with the row count makes the flow emit again when rows are appended
            // while the user is still at the end, for example (true, 5) and then (true, 8).
            val last = info.visibleItemsInfo.lastOrNull()?.index ?: -1
            (info.totalItemsCount > 0 && last >= info.totalItemsCount - 1) to info.totalItemsCount
        }.collect { (atEnd, _) ->
            if (!atEnd) {
                // Leaving the end re-arms the handler, so the next arrival at the end is handled
                // again.
                endHandled.value = false
                return@collect
            }
            readerEndRecommendCoroutine(
                holder, loadedChapters.value, visited, true, listState, itemsState.value, navController, comicId,
                itemsState, endHandled, loadingState, 0, chapterMap, chapterStateViewModel, productId, true, scope,
                pager, pagerKey, activity, context, routeKey, bannerScheduleViewModel, chapterIdx, startChapter,
                loadedChapters, lastKnownIdx, holderVm, visitedChapters, pagerDirection, chapterLoadState, showAds,
                nativeAdSlotViewModel, lastAdIndex, pendingIdx, backStackEntry,
            )
            // Once the end page is on top, endHandled is set so later emissions at the same end do
            // not open it again.
            if (navController.currentBackStackEntry?.destination?.route?.startsWith("comic_reader_end") == true) {
                endHandled.value = true
            }
        }
    }

    // A gate that clears (unlocked by a reward video, or a membership bought) lists its chapter.
    LaunchedEffect(Unit) {
        // gated keeps the previous key; the collector acts only on a change from a key to null.
        // Dismissing a gate also sets null, but then the cached state is not Ready and nothing is
        // listed.
        var gated: String? = pagerKey.value
        snapshotFlow { pagerKey.value }.collect { key ->
            val cleared = gated
            gated = key
            if (key != null || cleared == null) return@collect
            val slice = (chapterMap[cleared]?.state as? BlockingAdState.Ready)?.slice ?: return@collect
            val list = loadedChapters.value
            // Three cases: the chapter is already listed, so nothing changes; it follows the last
            // listed chapter, so it is appended and pendingIdx makes the row build scroll to it;
            // otherwise it replaces the list. With [3, 4] listed and 4 pointing next to 5,
            // unlocking 5 gives [3, 4, 5]; unlocking 9 gives [9].
            loadedChapters.value = when {
                list.any { it.chapterId == slice.chapterId } -> list
                list.isNotEmpty() && list.last().nextChapterId?.let { ComicNavigation.sameChapter(it, slice.chapterId) } == true -> {
                    pendingIdx.intValue += 1
                    list + slice
                }
                else -> listOf(slice)
            }
        }
    }

    // Membership bought from a gate: the gated chapter is asked for again.
    LaunchedEffect(backStackEntry) {
        backStackEntry.savedStateHandle.getStateFlow("reader_vip_sync", "").collect { value ->
            if (value.isBlank()) return@collect
            // Reset to "" first, because the state flow emits only on a change, so the next
            // membership sync with the same value still arrives.
            backStackEntry.savedStateHandle["reader_vip_sync"] = ""
            val key = pagerKey.value ?: return@collect
            // The gated entry is dropped so the reload fetches again. A Ready result clears
            // pagerKey, and the gate collector then lists the chapter.
            chapterMap.remove(key)
            readerLoadCoroutine(
                key, productId, chapterStateViewModel, comicId, true, scope, chapterMap, pager, pagerKey,
                activity, context, routeKey, bannerScheduleViewModel, chapterIdx, "", lastKnownIdx,
            )
        }
    }

    // The shelf state synced to this reader: by its share sheet's shelf toggle, or by the detail page.
    LaunchedEffect(backStackEntry) {
        // toBoolean is true only for "true", ignoring case; any other non-blank value
        // unfavourites.
        backStackEntry.savedStateHandle.getStateFlow("reader_favorited_sync", "").collect { value ->
            if (value.isNotBlank()) favorited = value.toBoolean()
        }
    }

    // A chapter picked in the catalog page while this reader was below it.
    LaunchedEffect(backStackEntry) {
        backStackEntry.savedStateHandle.getStateFlow("reader_pending_chapter_jump", "").collect { value ->
            if (value.isBlank()) return@collect
            // Cleared before the jump so the same pick made again still triggers it.
            backStackEntry.savedStateHandle["reader_pending_chapter_jump"] = ""
            restartAt(value)
        }
    }

    // The system bars hide whenever the title and bottom bars are hidden, and toggle together with
    // them on each tap.
    ReaderImmersiveSystemBars(
        hideSystemBars = !chromeVisible,
        statusBarColor = background,
        navigationBarColor = background,
    )

    val rows = itemsState.value
    // Chapter-end ad rows render through the reader's ad frame; the other rows through ReaderRow.
    val endFeed = LazyItemContent(
        rows, TextStyle.Default, { chromeVisible = !chromeVisible }, navController, routeKey, remember { mutableStateOf(null) },
        0L, nativeAdSlotViewModel, remember { mutableStateOf(null) }, "", remember { mutableStateOf(false) }, remember { mutableStateOf("") },
    )
    // Falls back to the first listed chapter while currentChapterId is not a listed id, such as
    // "1" before the served id is known.
    val currentSlice = loadedChapters.value.firstOrNull { it.chapterId == currentChapterId } ?: loadedChapters.value.firstOrNull()
    Box(modifier = Modifier.fillMaxSize().background(background)) {
        LazyColumn(state = listState, modifier = Modifier.fillMaxSize()) {
            // Stable row keys keep items in place across appends and are the keys the end-page
            // anchor is looked up by. Chapter-end ad rows go through the ad frame, all other rows
            // through ReaderRow.
            items(rows, key = { it.key }) { row ->
                if (row is ChapterItem.ChapterEndFeed) with(endFeed) { renderItem(rows.indexOf(row)) } else ReaderRow(
                    row = row,
                    nightMode = nightMode,
                    background = background,
                    introTitle = detail?.name.orEmpty(),
                    introExpanded = introExpanded,
                    onIntroToggle = { introExpanded = !introExpanded },
                    onIntroDetail = { ComicNavigation.navigateToDetailRestore(navController, comicId, currentChapterId) },
                    onTap = { chromeVisible = !chromeVisible },
                )
            }
            // Footer shown while an append is loading, below the last chapter's rows.
            if (loadingState.value) {
                item(key = "reader_loading_footer") {
                    LoadingIndicator(Modifier.fillMaxWidth().height(72.dp))
                }
            }
        }

        // A gate exists only when pagerKey is set and chapterMap has an outcome under that key.
        val gate = pagerKey.value?.let { chapterMap[it]?.state }
        if (rows.isEmpty()) {
            when {
                chapterLoadState.value -> LoadingIndicator(Modifier.fillMaxSize())
                // With no rows, a Failed outcome or no gate at all gives the retry state. Retry
                // drops the start chapter's entry and bumps the nonce to run the opening load
                // again. Other gates leave the area empty and are drawn by the overlays below.
                gate == null || gate is BlockingAdState.Failed -> DukeEmptyState(
                    message = "章节加载失败",
                    modifier = Modifier.fillMaxSize(),
                    actionText = "重试",
                    showAction = true,
                    onAction = {
                        chapterMap.remove(startChapter.trim().ifEmpty { "1" })
                        startNonce++
                    },
                )
            }
        }

        if (chromeVisible) {
            TitleBarContent(
                title = currentSlice?.displayTitle ?: detail?.name.orEmpty(),
                leftIconPainter = painterResource(R.mipmap.A),
                onBackClick = { navController.popBackStack() },
                modifier = Modifier.align(Alignment.TopCenter).background(Color.White).statusBarsPadding(),
                subtitle = "分享",
                showSubtitle = true,
                onSubtitleClick = { shareVisible = true },
            )
            // Previous and next move through restartAt, so a chapter already listed is scrolled to
            // and any other restarts the list there. With no next chapter, next opens the
            // finished-chapter screen.
            ReaderBottomBar(
                nightMode = nightMode,
                modifier = Modifier.align(Alignment.BottomCenter),
                onPrevious = {
                    val prev = currentSlice?.prevChapterId
                    if (prev.isNullOrBlank()) Toaster.show(context, "已是第一话") else restartAt(prev)
                },
                onCatalog = { catalogVisible = true },
                onNightMode = {
                    nightMode = !nightMode
                    prefs.setNightMode(nightMode)
                },
                onNext = {
                    val next = currentSlice?.nextChapterId
                    if (next.isNullOrBlank()) {
                        ComicNavigation.navigateToFinishedChapter(navController, comicId, currentChapterId)
                    } else {
                        restartAt(next)
                    }
                },
            )
        }

        // Closing a gate while nothing is listed leaves the reader; otherwise it only clears
        // pagerKey and keeps the listed chapters. The unlock key is the gate key, or the blocked
        // slice's id when that key is null, and the unlock task starts only after the reward
        // callback.
        when (gate) {
            is BlockingAdState.Blocked -> ReaderRewardVideoConfirmOverlay(
                onCloseExitReader = {
                    if (loadedChapters.value.isEmpty()) navController.popBackStack() else pagerKey.value = null
                },
                onUnlockWithVideo = {
                    if (submitting.value) return@ReaderRewardVideoConfirmOverlay
                    val block = ReaderBlockingAdState(pagerKey.value ?: gate.slice.chapterId, gate.requestId, gate.minWatchSeconds)
                    RewardAdManager.requestAd(
                        activity = activity,
                        placementId = context.getString(R.string.u),
                        scene = "reader_unlock",
                        onReward = {
                            scope.launch(
                                block = UnlockTask(
                                    block, context, submitting, chapterMap, visited, chapterStateViewModel,
                                    productId, comicId, true, scope, pagerKey, pager, activity, routeKey,
                                    bannerScheduleViewModel, chapterIdx, "", itemsState, loadingState, true,
                                    lastKnownIdx, showAds, nativeAdSlotViewModel, lastAdIndex, pendingIdx,
                                    readyState, refreshingState,
                                )
                            )
                        },
                        onRequestFailed = { message -> Toaster.show(context, message) },
                    )
                },
                onOpenMembership = { navController.navigateToMembershipFromReader(comicId) },
            )
            is BlockingAdState.Paywall -> ReaderMembershipRequiredDialog(
                message = gate.message,
                onDismissRequest = {
                    if (loadedChapters.value.isEmpty()) navController.popBackStack() else pagerKey.value = null
                },
                onOpenMembership = { navController.navigateToMembershipFromReader(comicId) },
            )
            is BlockingAdState.GuestLimit -> ShowTwoButtonDialog(
                message = gate.message,
                leftButtonText = "取消",
                rightButtonText = "去登录",
                onDismissRequest = { pagerKey.value = null },
                onLeftButtonClick = {
                    if (loadedChapters.value.isEmpty()) navController.popBackStack() else pagerKey.value = null
                },
                onRightButtonClick = {
                    pagerKey.value = null
                    navController.navigate(AppRoutes.loginPath()) { launchSingleTop = true }
                },
            )
            is BlockingAdState.ProductNotFound -> LaunchedEffect(gate) {
                // Keyed on the gate, so the toast and the pop run once for each not-found outcome,
                // not on every recomposition.
                Toaster.show(context, gate.message)
                navController.popBackStack()
            }
            else -> Unit
        }

        // A chapter picked in the sheet goes through restartAt; the full catalog opens as its own
        // route with the current chapter.
        ComicCatalogBottomSheet(
            visible = catalogVisible,
            onDismissRequest = { catalogVisible = false },
            comicId = comicId,
            currentChapterId = currentChapterId,
            onOpenFullCatalog = {
                catalogVisible = false
                navController.navigateToReaderWithPage(comicId, currentChapterId, detail?.isSerializing)
            },
            onChapterPicked = { _, picked ->
                catalogVisible = false
                restartAt(picked)
            },
            catalogInfo = remember(detail, comicId) {
                // With detail loaded, the status label or "目录" is shown with its chapter count (0
                // when absent); without detail, the catalog store's status is used.
                detail?.let { d ->
                    app.catalog2.ComicCatalogInfo(DramaMapper.statusLabel(d.isSerializing) ?: "目录", d.chapterCount ?: 0)
                } ?: ChapterCatalog.getStatusInfo(comicId)
            },
        )

        // The shelf action is passed as null once the comic is favourited or the id is
        // non-numeric.
        ComicDetailShareBottomSheet(
            visible = shareVisible,
            onDismissRequest = { shareVisible = false },
            showReport = true,
            showShareTargets = true,
            showCopyLink = true,
            onReport = {
                shareVisible = false
                navController.navigateToComicReportAfterLogin(context, comicId)
            },
            onWeChat = { ComicShareActions.shareToWeChat(activity, comicId, detail, toTimeline = false) },
            onMoments = { ComicShareActions.shareToWeChat(activity, comicId, detail, toTimeline = true) },
            onQq = { ComicShareActions.shareToQq(activity, comicId, detail) },
            onCopyLink = { ComicShareActions.copyLink(context, comicId, detail) },
            onAddToShelf = if (favorited || productId == null) null else {
                {
                    // Without a loaded detail the shelf toggle gets a null comic.
                    val comic = detail?.let { SearchComicItem(comicId, it.name.orEmpty(), "", "", currentChapterId, it.coverUrl.orEmpty()) }
                    scope.launch { ShelfToggleLambda(context, navController, comicId, comic, currentChapterId, productId, shareVisibleState)() }
                }
            },
        )
    }
}

/** The chapter a row belongs to; the intro row belongs to none. */
private fun ChapterItem.chapterIdOrNull(): String? = when (this) {
    is ChapterItem.Page -> chapterId
    is ChapterItem.ChapterHeading -> chapterId
    is ChapterItem.ChapterEndFeed -> chapterId
    is ChapterItem.ChapterTitle -> null
}

/**
 * Rows of the listed chapters: the intro row (when [introText] is given and the list opens at the
 * first chapter), then per chapter its heading, its pages and, with ads on, its end-of-chapter
 * ad slot.
 */
internal fun buildReaderRows(entries: List<ReaderChapterSlice>, introText: String, showAds: Boolean): List<ChapterItem> {
    // For chapters A (2 pages) and B (1 page), intro text and ads on, with A the first chapter,
    // the rows are intro, heading A, A0, A1, end A, heading B, B0, end B: eight rows.
    val rows = ArrayList<ChapterItem>()
    // The intro row appears only when the list opens at the first chapter, so a list restarted
    // mid-comic has none.
    if (introText.isNotBlank() && entries.firstOrNull()?.isFirstChapter == true) {
        rows += ChapterItem.ChapterTitle(introText)
    }
    for (entry in entries) {
        val title = entry.displayTitle
        rows += ChapterItem.ChapterHeading(entry.chapterId, title)
        entry.urls.forEachIndexed { index, url ->
            rows += ChapterItem.Page(entry.chapterId, title, url, index)
        }
        if (showAds) rows += ChapterItem.ChapterEndFeed(entry.chapterId, title)
    }
    return rows
}

/**
 * Draws every row except the chapter-end ad row. Taps on headings and pages toggle the chrome; the
 * intro's expanded flag is owned by the reader so it survives the row leaving and re-entering the
 * viewport.
 */
@Composable
private fun ReaderRow(
    row: ChapterItem,
    nightMode: Boolean,
    background: Color,
    introTitle: String,
    introExpanded: Boolean,
    onIntroToggle: () -> Unit,
    onIntroDetail: () -> Unit,
    onTap: () -> Unit,
) {
    // The same greys as the reader text colour used by the row sections.
    val textColor = if (nightMode) Color(0xFFB3B3B3) else Color(0xFF333333)
    when (row) {
        is ChapterItem.ChapterTitle -> ComicWorkIntroSection(
            text = row.chapterTitle,
            compact = TextStyle(fontSize = 13.sp, color = Color(0xFF999999)),
            expanded = introExpanded,
            onToggle = onIntroToggle,
            title = introTitle.ifBlank { "作品简介" },
            titleColor = textColor,
            onDetailClick = onIntroDetail,
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
        )
        is ChapterItem.ChapterHeading -> Text(
            text = row.chapterTitle,
            color = textColor,
            fontSize = 15.sp,
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth().clickable(onClick = onTap).padding(vertical = 14.dp),
        )
        is ChapterItem.Page -> ZoomableReaderImage(
            model = row.url,
            contentDescription = "${row.chapterTitle} 第${row.pageIndexInChapter + 1}页",
            modifier = Modifier.fillMaxWidth(),
            background = background,
            onSingleTap = onTap,
        )
        // Rendered by LazyItemContent (see the list above).
        is ChapterItem.ChapterEndFeed -> Unit
    }
}

@Composable
private fun ReaderBottomBar(
    nightMode: Boolean,
    modifier: Modifier,
    onPrevious: () -> Unit,
    onCatalog: () -> Unit,
    onNightMode: () -> Unit,
    onNext: () -> Unit,
) {
    // The bar sits above the navigation bar inset with its four actions spread evenly; the night
    // button names the mode it switches to.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(Color.White)
            .navigationBarsPadding()
            .height(56.dp),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        ReaderBarButton("上一话", onPrevious)
        ReaderBarButton("目录", onCatalog)
        ReaderBarButton(if (nightMode) "日间" else "夜间", onNightMode)
        ReaderBarButton("下一话", onNext)
    }
}

@Composable
private fun ReaderBarButton(text: String, onClick: () -> Unit) {
    Text(
        text = text,
        color = ReaderAccent,
        fontSize = 14.sp,
        modifier = Modifier.clickable(onClick = onClick).padding(horizontal = 12.dp, vertical = 8.dp),
    )
}

/**
 * The reading-session sync after the listed chapters changed: rebuilds the rows (under [holder],
 * so an append in flight finishes first), marks the listed chapters as visited, asks for the
 * chapter-end ad slots, and scrolls once: to the restored row on the first fill, or to the heading
 * of a chapter appended by the end handler ([pendingIdx] counts those).
 */
internal suspend fun initializeSync(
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
    // The whole sync runs under holder, so two rebuilds never interleave their row, ad and scroll
    // updates.
    holder.withLock {
        val rows = buildReaderRows(entries, chapterTitle, showAds)
        itemsState.value = rows
        entries.forEach { visited.add(it.chapterId) }
        // A copy is changed and assigned only when an id is neither in the view model's viewed ids
        // nor already in the set, so an unchanged set is not re-assigned.
        val seen = HashSet(visitedChapters.value)
        if (entries.count { it.chapterId !in seenChapterIds && seen.add(it.chapterId) } > 0) {
            visitedChapters.value = seen
        }
        // Ads are requested by list index, once per index above lastAdIndex; because restartAt
        // resets lastAdIndex to -1, the chapters of a new list are requested again.
        if (showAds) {
            entries.forEachIndexed { index, entry ->
                if (index > lastAdIndex.value) {
                    adVm.loadAd(activity, NativeAdSlotViewModel.buildKey(routeKey, entry.chapterId), context.getString(R.string.reader_chapter_end_feed_placement))
                    lastAdIndex.value = index
                }
            }
        }
        // On an empty build, loaded stays false, so the restore waits until rows exist.
        if (rows.isEmpty()) return
        lastKnownIdx.intValue = rows.indexOfLast { it is ChapterItem.ChapterHeading }
        // First fill: the requested row, else the saved index, clamped to the last row; index 0
        // does not scroll. A saved index of 40 with 25 rows scrolls to row 24 at its saved offset,
        // never negative.
        if (!loaded.getAndSet(true)) {
            val target = requestedState.value ?: indexState.value
            requestedState.value = null
            if (target > 0) listState.scrollToItem(target.coerceAtMost(rows.lastIndex), offsetState.value.coerceAtLeast(0))
        } else if (pendingIdx.intValue > 0) {
            val chapter = entries.getOrNull(entries.size - pendingIdx.intValue)
            pendingIdx.intValue = 0
            val heading = rows.indexOfFirst { it is ChapterItem.ChapterHeading && it.chapterId == chapter?.chapterId }
            if (heading >= 0) listState.animateScrollToItem(heading)
        }
    }
}

internal enum class EndRecommendationAction { APPEND_NEXT, OPEN_END_RECOMMEND }

/** True when the end needs no handling: nothing is listed, or the end page was already opened. */
internal fun canHandleEndRecommendation(
    itemsState: MutableState<List<ChapterItem>>,
    endHandled: MutableState<Boolean>,
): Boolean = itemsState.value.isEmpty() || endHandled.value

internal fun isLoadingInFlight(loadingState: MutableState<Boolean>): Boolean = loadingState.value

internal fun setLoadingInFlight(loadingState: MutableState<Boolean>, value: Boolean) {
    loadingState.value = value
}

/** A snapshot of the listed chapters, so the checks below read one list. */
internal fun currentEntries(entries: List<ReaderChapterSlice>): List<ReaderChapterSlice> = entries.toList()

/** The last listed chapter has a next one: append it; otherwise the comic is finished here. */
internal fun determineNextNavigationAction(
    tail: Boolean,
    initialIdx: Int,
    entries: List<ReaderChapterSlice>,
): EndRecommendationAction {
    // Appends only when the last listed chapter is not marked last and names a non-blank next id;
    // a chapter marked last opens the end page even when it names a next id.
    val last = entries.last()
    return if (tail && !last.isLastChapter && !last.nextChapterId.isNullOrBlank()) {
        EndRecommendationAction.APPEND_NEXT
    } else {
        EndRecommendationAction.OPEN_END_RECOMMEND
    }
}

/** The id of the chapter to append after [last]. */
internal fun resolveEntryLabel(
    tail: Boolean,
    initialIdx: Int,
    last: ReaderChapterSlice,
    entries: List<ReaderChapterSlice>,
): String? = last.nextChapterId?.trim()?.takeIf { it.isNotEmpty() }

/**
 * Loads the chapter [requestedId] to append it. Null when it stops at a gate (the reader then
 * shows that gate from [pagerKey]) or fails; [holderVm] keeps two chapter loads from overlapping.
 */
internal suspend fun requestChapterReward(
    tail: Boolean,
    visited: HashSet<String>,
    chapterMap: HashMap<String, ChapterCache>,
    chapterState: ChapterStateViewModel,
    itemsState: MutableState<List<ChapterItem>>,
    requestedIdx: Long?,
    bookId: String,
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
    requestedId: String,
    forward: Boolean,
): ReaderChapterSlice? = holderVm.withLock {
    // Inside the lock: the direction is set, then the chapter loads through startPageLoad with an
    // empty fallback title, so only a chapter name from the server titles it.
    pagerDirection.value = forward
    val state = startPageLoad(
        requestedIdx, chapterState, bookId, visible, scope, chapterMap, pager, pagerKey, activity, context,
        routeKey, bannerVm, chapterIdx, "", lastKnownIdx, requestedId,
    )
    (state as? BlockingAdState.Ready)?.slice
}

internal fun setLoadedChapters(loadedChapters: MutableState<List<ReaderChapterSlice>>, value: List<ReaderChapterSlice>) {
    loadedChapters.value = value
}

/** The listed chapters without repeats, first occurrence kept. */
internal fun toLoadedChapters(entries: List<ReaderChapterSlice>): List<ReaderChapterSlice> =
    entries.distinctBy { it.chapterId }

/** After an append: the list brings the new chapter's heading into view once its rows exist. */
internal fun scheduleChapterScroll(
    showAds: Boolean,
    chapterState: ChapterStateViewModel,
    adVm: NativeAdSlotViewModel,
    bookId: String,
    lastAdIndex: MutableState<Int>,
    pendingIdx: MutableIntState,
    newChapterId: String,
) {
    // The increment is read by initializeSync on the next row build, which scrolls to the appended
    // chapter's heading.
    chapterState.pageIndex = 0
    pendingIdx.intValue += 1
}

/** The first visible row and its offset, to come back to from the end page. */
internal fun buildRecommendationAnchor(listState: LazyListState, items: List<ChapterItem>): ReaderScrollAnchor? {
    // Null when the first visible index is past the given rows; the anchor keeps the row key that
    // the opening load looks up on return.
    val row = items.getOrNull(listState.firstVisibleItemIndex) ?: return null
    return ReaderScrollAnchor(row.key, listState.firstVisibleItemScrollOffset)
}

/**
 * Reloads the chapter that waited for a reward video, after the unlock was accepted. True when it
 * is served now; the reader lists it when its gate key clears.
 */
internal suspend fun loadUnlockedChapter(
    pageCache: HashMap<String, ChapterCache>,
    pendingKeys: HashSet<String>,
    chapterRepo: ChapterStateViewModel,
    requestId: Long?,
    bookId: String,
    forceRefresh: Boolean,
    scope: CoroutineScope,
    errorState: MutableState<String?>,
    pageState: MutableState<Int>,
    activity: Activity?,
    context: Context,
    chapterRef: String,
    bannerVm: BannerScheduleViewModel,
    selectedState: MutableState<Int>,
    pageKey: String,
    itemsState: MutableState<List<ChapterItem>>,
    loadingState: MutableState<Boolean>,
    isLive: Boolean,
    pageIndexState: MutableIntState,
    hasNext: Boolean,
    adVm: NativeAdSlotViewModel,
    flagState: MutableState<Int>,
    pageCounter: MutableIntState,
    readyState: MutableState<Boolean>,
    refreshingState: MutableState<Boolean>,
    reader: ReaderBlockingAdState,
): Boolean {
    // The key is normalised as in startPageLoad, so a blank hint means the first chapter.
    val key = reader.chapterIdHint.trim().ifEmpty { "1" }
    // The blocked outcome must not be reused.
    pageCache.remove(key)
    pendingKeys.remove(key)
    // Without an Activity nothing is reloaded and the result is false, but the cached entry and
    // pending key are already gone.
    val host = activity ?: return false
    refreshingState.value = true
    try {
        // errorState takes startPageLoad's gate-key slot and forceRefresh its visible flag, so a
        // served chapter clears errorState and a new gate writes the key into it. refreshingState
        // is cleared in finally, even when the load throws.
        val state = startPageLoad(
            requestId, chapterRepo, bookId, forceRefresh, scope, pageCache, pageState, errorState,
            host, context, chapterRef, bannerVm, selectedState, pageKey, pageIndexState, key,
        )
        readyState.value = state is BlockingAdState.Ready
        return state is BlockingAdState.Ready
    } finally {
        refreshingState.value = false
    }
}
