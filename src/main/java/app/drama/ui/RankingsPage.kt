/*
 * Shows a paged ranking list under a board tab row and a range tab row, inside a pull-to-refresh
 * box. RankingsPage keeps all paging state in remembered Compose state. It passes those holders to
 * refreshCoroutine, loadNextPage and fetchPage, which write the rows, page number, more-pages
 * flag, error and busy flag. A LaunchedEffect starts over from page 1 on each board or range
 * change. A snapshotFlow of the last visible index feeds RankingsLoadMoreCollector, which calls
 * loadNextPage near the end of the list. On stop the state is written to RankCache and restored on
 * the next composition; when the back stack entry is destroyed, the cache is cleared.
 */
package app.drama.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.navigation.NavController
import api.ApiCalls
import app.cover.CoverAsyncImage
import app.navigation.AppRoutes
import app.ranking.RankCache
import app.ranking.RankLoader
import app.ranking.RankPageGenerator
import app.ranking.RankUtils
import app.rankings.FinishedRange
import app.rankings.RankType
import app.rankings.RankingsComicItem
import app.rankings.TimeRange
import app.ui.components.DukeEmptyState
import app.ui.components.LoadingIndicator
import app.ui.components.NavBarInset
import app.ui.components.SystemBarColors
import app.ui.components.TitleBarContent
import com.fendetra.view.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

// 排行榜界面颜色
private val rankPageBackground = Color(0xFFF5F5F5)
private val rankAccent = Color(0xFFFF7700)
private val rankTitleColor = Color(0xFF333333)
private val rankMutedColor = Color(0xFF999999)
/**
 * Colors for ranks 1 to 3 in that order; other ranks fall back to the muted color.
 */
private val rankTopColors = listOf(Color(0xFFFF4443), Color(0xFFFF7700), Color(0xFFFFB300))

/** 一级榜单 Tab 文案 */
private fun rankTypeLabel(type: RankType): String = when (type) {
    RankType.Male -> "男生榜"
    RankType.Female -> "女生榜"
    RankType.New -> "新作榜"
    RankType.Finished -> "完结榜"
    RankType.Favorite -> "收藏榜"
}

/** 二级 Tab 文案：完结榜用完结范围，其余用时间范围 */
private fun subTabLabels(type: RankType): List<String> =
    if (type == RankType.Finished) {
        // Labels follow FinishedRange.entries order, so the sub tab index matches the entry that
        // finishedRange picks below; every entry other than Recent is labelled 全部.
        FinishedRange.entries.map { if (it == FinishedRange.Recent) "近90天" else "全部" }
    } else {
        // Mapped from entries in order, so a tab's index equals the TimeRange ordinal that
        // timeRange picks below.
        TimeRange.entries.map {
            when (it) {
                TimeRange.Week -> "近7天"
                TimeRange.Month -> "近30天"
                TimeRange.Total -> "全部"
            }
        }
    }

/**
 * 排行榜：一级 Tab 为榜单，二级 Tab 为时间范围；下拉刷新、滚动到末尾分页。
 * slotCode 选定初始榜单（如 "girl"、"boy"），认不出时用女生榜。
 * 进入作品时状态存入 [RankCache]，返回时恢复；页面出栈时清空。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RankingsPage(
    navController: NavController,
    slotCode: String = "girl",
) {
    // White status bar; the second argument is the same light-icons flag the other pages pass.
    SystemBarColors(Color.White, true)
    // In preview, cache, lifecycle and network work is skipped and generated rows are shown
    // instead.
    val isPreview = LocalInspectionMode.current
    val scope = rememberCoroutineScope()
    // The entry whose lifecycle decides when state is saved to and cleared from RankCache.
    val backStack = navController.currentBackStackEntry
    val bottomPadding = NavBarInset.height()

    // Read once: a cached entry restores the board, the range, the rows and the scroll position.
    val cached = remember { if (isPreview) null else RankCache.cache }
    // Board priority is the cached board, then the one parsed from slotCode, then female. An
    // unknown slotCode with no cache gives 女生榜.
    val rankType = remember { mutableStateOf(cached?.primary ?: RankUtils.parseCategory(slotCode) ?: RankType.Female) }
    // Without a cache, the range starts on the first sub tab.
    val subIndex = remember { mutableIntStateOf(cached?.subIndex ?: 0) }
    val items = remember { mutableStateOf(cached?.items ?: emptyList()) }
    // The last page loaded (pages start at 1); 0 means none yet.
    val pageIndex = remember { mutableIntStateOf(((cached?.nextPage ?: 1) - 1).coerceAtLeast(0)) }
    // True while more pages exist.
    val loaded = remember { mutableStateOf(cached?.hasMore ?: false) }
    // Starts loading only when there is nothing to restore and this is not a preview, so a
    // restored list renders without a spinner.
    val loading = remember { mutableStateOf(cached == null && !isPreview) }
    val loadingMore = remember { mutableStateOf(false) }
    val failed = remember { mutableStateOf(false) }
    // A cached error is restored, so a page that failed while empty comes back as the error view.
    val errorMessage = remember { mutableStateOf(cached?.listError) }
    // True only while fetchPage runs; loadNextPage refuses to start while it is set.
    val busy = remember { mutableStateOf(false) }
    // Consumed by the first load, which then keeps the restored rows instead of fetching again.
    val restored = remember { mutableStateOf(cached != null && cached.items.isNotEmpty()) }
    // Scroll is restored by first visible index only; the offset inside that item is not part of
    // the cache entry.
    val listState = rememberLazyListState(initialFirstVisibleItemIndex = cached?.listScrollIndex ?: 0)

    // Both ranges are derived from the same index on every composition; an index past the end of
    // either list falls back to Week or Recent.
    val timeRange = TimeRange.entries.getOrElse(subIndex.intValue) { TimeRange.Week }
    val finishedRange = FinishedRange.entries.getOrElse(subIndex.intValue) { FinishedRange.Recent }

    // The job of the last pull-to-refresh or retry, kept so the next refresh or a board change can
    // cancel it.
    val refreshJob = remember { mutableStateOf<Job?>(null) }

    // Used by pull-to-refresh and by the error view's retry. It cancels a previous refresh so only
    // the newest one writes the rows. Unlike the board-change effect, it does not scroll back to
    // the top.
    fun refresh() {
        loading.value = true
        failed.value = false
        refreshJob.value?.cancel()
        refreshJob.value = scope.launch {
            refreshCoroutine(items, pageIndex, loaded, errorMessage, rankType.value, timeRange, finishedRange, busy, loading)
        }
    }

    // Saved when the page goes to the background (e.g. a work was opened), cleared once its back
    // stack entry is destroyed, i.e. the page was left for good.
    if (backStack != null && !isPreview) {
        // Keyed on the entry, so the observer is attached to exactly the entry currently shown.
        DisposableEffect(backStack) {
            val observer = LifecycleEventObserver { _, event ->
                when (event) {
                    // nextPage stores the last page + 1, and the restore code undoes this. After
                    // loading pages 1 to 3 the entry holds 4, and pageIndex comes back as 3.
                    Lifecycle.Event.ON_STOP -> RankCache.save(
                        RankCache.Entry(
                            primary = rankType.value,
                            subIndex = subIndex.intValue,
                            items = items.value,
                            nextPage = pageIndex.intValue + 1,
                            hasMore = loaded.value,
                            listScrollIndex = listState.firstVisibleItemIndex,
                            listError = errorMessage.value,
                        )
                    )
                    // Destroyed means the page was popped for good, so the next visit starts fresh
                    // instead of restoring.
                    Lifecycle.Event.ON_DESTROY -> RankCache.clear()
                    else -> Unit
                }
            }
            backStack.lifecycle.addObserver(observer)
            // Removed on dispose so an observer tied to an old entry stops writing the cache.
            onDispose { backStack.lifecycle.removeObserver(observer) }
        }
    }

    // A board or range change starts over from page 1; switching cancels a load still running.
    LaunchedEffect(rankType.value, subIndex.intValue, isPreview) {
        // Preview shows generated page 0 and ends, with no loading state and no paging.
        if (isPreview) {
            val (previewItems, more) = RankPageGenerator.generatePage(rankType.value, timeRange, finishedRange, 0)
            items.value = previewItems
            loaded.value = more
            loading.value = false
            return@LaunchedEffect
        }
        // The first run after a restore consumes the flag and keeps the cached rows; later board
        // or range changes fetch normally.
        if (restored.value) {
            restored.value = false
            loading.value = false
            return@LaunchedEffect
        }
        // A refresh still running is cancelled so its late result cannot overwrite the new board's
        // rows.
        refreshJob.value?.cancel()
        loading.value = true
        failed.value = false
        // Jumps to the top before loading so the new board does not open at the old scroll
        // position.
        listState.requestScrollToItem(0)
        // Called inside the effect, so a further board or range change cancels this load along
        // with the effect.
        refreshCoroutine(items, pageIndex, loaded, errorMessage, rankType.value, timeRange, finishedRange, busy, loading)
    }

    // Keyed on the list size and the flags, so the current position is checked again after each
    // page and each state change.
    LaunchedEffect(listState, rankType.value, subIndex.intValue, items.value.size, loadingMore.value, loading.value, failed.value, isPreview) {
        // Preview never pages, so no collector is started.
        if (isPreview) return@LaunchedEffect
        // Yields -1 while nothing is laid out, which stays below the collector's threshold because
        // that is at least 0. Each restart of the effect emits the current index again, so a list
        // whose end is still on screen after a page loads asks for the next page again.
        snapshotFlow { listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: -1 }
            .distinctUntilChanged()
            .collect(
                RankingsLoadMoreCollector(
                    loaded, loadingMore, loading, failed, items, scope, pageIndex,
                    rankType.value, timeRange, finishedRange, errorMessage, busy
                )
            )
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(rankPageBackground)
            .statusBarsPadding()
    ) {
        Column(modifier = Modifier.fillMaxWidth().background(Color.White)) {
            TitleBarContent(
                title = "排行榜",
                leftIconPainter = painterResource(id = R.mipmap.A),
                onBackClick = { navController.popBackStack() },
                showDivider = false,
            )
            // Picking a different board resets the range to its first tab; tapping the board
            // already selected does nothing.
            RankTabRow(
                labels = RankType.entries.map(::rankTypeLabel),
                selectedIndex = rankType.value.ordinal,
                large = true,
                onSelect = { index ->
                    val type = RankType.entries[index]
                    if (type != rankType.value) {
                        // Both writes happen in the same tap, and both are keys of the loading
                        // effect, which then restarts and loads page 1 of the new board.
                        rankType.value = type
                        subIndex.intValue = 0
                    }
                },
            )
            // Re-selecting the current range writes the same value, which does not restart the
            // effect.
            RankTabRow(
                labels = subTabLabels(rankType.value),
                selectedIndex = subIndex.intValue,
                large = false,
                onSelect = { index -> subIndex.intValue = index },
            )
        }

        // The pull indicator shows only when rows exist; a load with no rows uses the centered
        // indicator further down instead.
        PullToRefreshBox(
            isRefreshing = loading.value && items.value.isNotEmpty(),
            onRefresh = { if (!isPreview) refresh() },
            modifier = Modifier.fillMaxWidth().weight(1f),
        ) {
            val list = items.value
            when {
                list.isNotEmpty() -> {
                    // Row rendering is delegated to LazyListItemRenderer, which gets the rows and
                    // the page's state holders.
                    val renderer = LazyListItemRenderer(
                        list, rankType, pageIndex, listState, navController, loading, subIndex, loaded, failed
                    )
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        state = listState,
                        contentPadding = PaddingValues(start = 16.dp, end = 16.dp, top = 12.dp, bottom = bottomPadding),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        // Ranks are unique within a board, ids alone may repeat across pages.
                        items(count = list.size, key = { index -> "${list[index].rank}_${list[index].id}" }) { index ->
                            renderer.renderItem(this, index)
                        }
                        // Footer priority: a next-page load in progress shows the loading item;
                        // otherwise a recorded failure shows the retry row.
                        if (loadingMore.value) {
                            item(key = "rank_loading_footer", content = RankingsPageSingletons.itemContent)
                        } else if (failed.value) {
                            item(key = "rank_failed_footer") {
                                Text(
                                    text = "加载失败，点击重试",
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .clickable {
                                            // The failure is cleared first, since the collector
                                            // ignores positions while failed is set; loadNextPage
                                            // then requests the same next page.
                                            failed.value = false
                                            loadNextPage(
                                                scope, loaded, loadingMore, loading, failed, pageIndex,
                                                rankType.value, timeRange, finishedRange, errorMessage, items, busy
                                            )
                                        }
                                        .padding(16.dp),
                                    color = rankMutedColor,
                                    fontSize = 13.sp,
                                    textAlign = TextAlign.Center,
                                )
                            }
                        }
                    }
                }

                // Reached only with no rows, for example on a first load or on a refresh of an
                // empty board, and shows a full-screen indicator.
                loading.value -> {
                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        LoadingIndicator()
                    }
                }

                // With no rows, no load running and an error recorded, the full-screen error
                // appears, and its retry goes through refresh().
                errorMessage.value != null -> {
                    DukeEmptyState(
                        message = "加载失败",
                        subtitle = errorMessage.value,
                        actionText = "重试",
                        showAction = true,
                        onAction = { refresh() },
                        modifier = Modifier.fillMaxSize().padding(bottom = bottomPadding),
                    )
                }

                else -> {
                    // With no rows, no load and no error, the board is simply empty.
                    DukeEmptyState(
                        message = "暂无上榜作品",
                        modifier = Modifier.fillMaxSize().padding(bottom = bottomPadding),
                    )
                }
            }
        }
    }
}

/**
 * A horizontally scrolling tab row. The large style is plain text with a bold, bigger selection;
 * the small style is pills with a tinted selected background.
 */
@Composable
private fun RankTabRow(
    labels: List<String>,
    selectedIndex: Int,
    large: Boolean,
    onSelect: (Int) -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState())
            .padding(horizontal = 16.dp, vertical = if (large) 8.dp else 6.dp),
        horizontalArrangement = Arrangement.spacedBy(if (large) 24.dp else 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        labels.forEachIndexed { index, label ->
            val selected = index == selectedIndex
            if (large) {
                Text(
                    text = label,
                    modifier = Modifier.clickable { onSelect(index) },
                    color = if (selected) rankTitleColor else rankMutedColor,
                    fontSize = if (selected) 18.sp else 15.sp,
                    fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
                )
            } else {
                Text(
                    text = label,
                    modifier = Modifier
                        .clip(RoundedCornerShape(12.dp))
                        .background(if (selected) rankAccent.copy(alpha = 0.12f) else rankPageBackground)
                        .clickable { onSelect(index) }
                        .padding(horizontal = 12.dp, vertical = 4.dp),
                    color = if (selected) rankAccent else rankMutedColor,
                    fontSize = 13.sp,
                )
            }
        }
    }
}

/** 一行榜单作品：名次、封面、书名、简介、分类，末行为人气（收藏榜为收藏数）。 */
@Composable
internal fun RankingsComicRowWrapper(
    comic: RankingsComicItem,
    rank: Int,
    rankType: RankType,
    onClick: () -> Unit,
) {
    // A white rounded card; the whole card is the click target for opening the work.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(Color.White)
            .clickable(onClick = onClick)
            .padding(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Rank 2 reads rankTopColors[1], while rank 4 is out of range and falls back to muted. The
        // larger font uses the same cutoff of 3.
        Text(
            text = rank.toString(),
            modifier = Modifier.width(28.dp).padding(top = 2.dp),
            color = rankTopColors.getOrElse(rank - 1) { rankMutedColor },
            fontSize = if (rank <= 3) 18.sp else 15.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Start,
        )
        CoverAsyncImage(
            model = comic.coverImageUrl,
            contentDescription = comic.title,
            modifier = Modifier.size(60.dp, 88.dp).clip(RoundedCornerShape(4.dp)),
            contentScale = ContentScale.Crop,
        )
        Spacer(Modifier.width(10.dp))
        // Fixed at the cover's 88 dp height, so the stats line sits level with the cover's bottom
        // while the intro takes the space left over.
        Column(modifier = Modifier.weight(1f).height(88.dp)) {
            Text(
                text = comic.title,
                color = rankTitleColor,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Spacer(Modifier.height(4.dp))
            // Weighted so a one-line intro still pushes the category row to the bottom.
            Text(
                text = comic.intro,
                modifier = Modifier.weight(1f),
                color = rankMutedColor,
                fontSize = 12.sp,
                lineHeight = 16.sp,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = comic.categoryLine,
                    modifier = Modifier.weight(1f),
                    color = rankMutedColor,
                    fontSize = 12.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // The favorites board shows the collection count; every other board shows
                // popularity.
                Text(
                    text = if (rankType == RankType.Favorite) "收藏 ${comic.collectionCountText}" else "人气 ${comic.popularityText}",
                    color = rankAccent,
                    fontSize = 12.sp,
                    maxLines = 1,
                )
            }
        }
    }
}

internal fun getRankType(state: MutableState<RankType>): RankType = state.value

/** Opens the tapped work; the page's state is saved by its lifecycle observer as it stops. */
internal fun onRankingItemClick(
    navController: NavController,
    listState: LazyListState,
    rankTypeState: MutableState<RankType>,
    pageIndex: MutableIntState,
    loadingState: MutableState<Boolean>,
    subIndex: MutableIntState,
    loadedState: MutableState<Boolean>,
    failedState: MutableState<Boolean>,
    comicId: String,
) {
    // launchSingleTop keeps a double tap from opening the same detail page twice.
    navController.navigate(AppRoutes.comicDetailPath(comicId)) { launchSingleTop = true }
}

/**
 * Loads page [pageIndex] of the board and stores it: the rows (appended or replacing), whether more
 * pages exist, the page number and a cleared error. Failures propagate to the caller.
 */
internal suspend fun fetchPage(
    primary: RankType,
    timeRange: TimeRange,
    finishedRange: FinishedRange,
    busy: MutableState<Boolean>,
    loaded: MutableState<Boolean>,
    items: MutableState<List<RankingsComicItem>>,
    pageIndexState: MutableIntState,
    errorMessage: MutableState<String?>,
    pageIndex: Int,
    append: Boolean,
) {
    // busy covers the whole request. loadNextPage refuses to start while it is true, and finally
    // clears it even on failure or cancellation.
    busy.value = true
    try {
        // Captured before the request so the identity check after it can tell whether any write
        // replaced the list meanwhile.
        val base = items.value
        // An exception here leaves through finally to the caller, and nothing below runs, so rows,
        // page number and flags stay as they were.
        val (pageItems, hasMore) = RankLoader.loadPage(primary, timeRange, finishedRange, pageIndex)
        // The rows were replaced meanwhile (another board, range or a refresh): drop this page.
        if (append && items.value !== base) return
        // Appending a page of 20 rows to 40 gives 60; a non-append call replaces the list
        // outright.
        items.value = if (append) items.value + pageItems else pageItems
        loaded.value = hasMore
        // Set only after a successful store, so a failed page is requested again under the same
        // number.
        pageIndexState.intValue = pageIndex
        errorMessage.value = null
    } finally {
        busy.value = false
    }
}

/** Loads the page after the last one; a failure keeps the rows and marks the footer for retry. */
internal fun loadNextPage(
    scope: CoroutineScope,
    loaded: MutableState<Boolean>,
    loadingMore: MutableState<Boolean>,
    loading: MutableState<Boolean>,
    failed: MutableState<Boolean>,
    pageIndex: MutableIntState,
    primary: RankType,
    timeRange: TimeRange,
    finishedRange: FinishedRange,
    errorMessage: MutableState<String?>,
    items: MutableState<List<RankingsComicItem>>,
    busy: MutableState<Boolean>,
) {
    // Skipped while any load runs, which allows one next-page request at a time and none during a
    // first load or refresh.
    if (busy.value || loadingMore.value || loading.value) return
    loadingMore.value = true
    scope.launch {
        runCatching {
            // Asks for pageIndex + 1. After page 2 it requests 3, and pageIndex becomes 3 only if
            // that request succeeds.
            fetchPage(primary, timeRange, finishedRange, busy, loaded, items, pageIndex, errorMessage, pageIndex = pageIndex.intValue + 1, append = true)
        }.onFailure { throwable ->
            failed.value = true
            // The rows stay, so this error shows as the retry footer rather than the full-screen
            // error view.
            errorMessage.value = ApiCalls.errorMessage(throwable, "加载失败")
        }
        // Cleared after success or failure, because runCatching keeps an exception from skipping
        // this line.
        loadingMore.value = false
    }
}
