/*
 * Shows a paginated recommendation feed under a fixed header with an exit button, and keeps the
 * feed in FeedCache so a later composition can restore it without a network call. All list state
 * is seeded from one cached entry. A one-time effect loads page 1 only when no cache exists. A
 * scroll-driven effect appends later pages near the end of the list. Pull-to-refresh and retry
 * reload page 1. Every load writes the list, total, last page and error back to FeedCache, on
 * success and on failure alike.
 */
package app.drama.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.draw.paint
import com.fendetra.view.R
import app.home.RecommendFeedCard
import app.reader.ComicGridItem
import app.ui.components.DukeEmptyState
import app.ui.components.LoadingIndicator
import app.config.FeedCache
import app.config.RemoteConfigManager
import api.ApiCalls
import ui.comic.RecommendFeedCardItem
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

private val TitleColor = Color(0xFF333333)
/**
 * Internal rather than private so other files in the module can match this screen's page
 * background.
 */
internal val MinorModeBackground = Color(0xFFF5F5F5)
private val PageBackground = MinorModeBackground

/**
 * Composable for the minor-mode home screen. Callers handle leaving the mode through onExitClick
 * and opening an item through onItemClick. The screen keeps its own paging state.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MinorModeHomeContent(
    modifier: Modifier = Modifier,
    topPadding: Dp = 0.dp,
    onExitClick: () -> Unit,
    onItemClick: (ComicGridItem) -> Unit = {}
) {
    val scope = rememberCoroutineScope()
    // Read once per composition lifetime. Every state below is seeded from this snapshot, so a
    // returning screen shows the cached feed at once and does not refetch.
    val cachedEntry = androidx.compose.runtime.remember { FeedCache.entry }
    var list by androidx.compose.runtime.remember { mutableStateOf(cachedEntry?.feedItems ?: emptyList()) }
    // Starts as not loading when a cache entry exists, even an entry that holds only an error, so
    // the first-load effect below is skipped.
    var loading by androidx.compose.runtime.remember { mutableStateOf(cachedEntry == null) }
    var loadingMore by androidx.compose.runtime.remember { mutableStateOf(false) }
    var refreshing by androidx.compose.runtime.remember { mutableStateOf(false) }
    var totalCount by androidx.compose.runtime.remember { mutableLongStateOf(cachedEntry?.totalCount ?: 0L) }
    var lastReqPage by androidx.compose.runtime.remember { mutableIntStateOf(cachedEntry?.lastLoadedPage ?: 0) }
    var loadError by androidx.compose.runtime.remember { mutableStateOf(cachedEntry?.listError) }
    // Derived state recomputed only when the list size or total changes. For example, total 50
    // with 20 items gives true, and 50 items gives false. A total of 0 always gives false, so an
    // unknown or empty total never triggers paging.
    val canLoadMore = androidx.compose.runtime.remember(list.size, totalCount) {
        totalCount > 0 && list.isNotEmpty() && list.size < totalCount
    }
    val listState = rememberLazyListState()

    // Single write point for the list; loadPage reads list again right after calling it.
    fun updateList(newList: List<RecommendFeedCard>) {
        list = newList
    }

    // Fetches one page and applies it. In append mode it adds to the list, otherwise it replaces
    // it. Any exception from fetchPages propagates before any state is touched, so callers decide
    // how to record the error. On success it clears the error and writes the new state to
    // FeedCache.
    suspend fun loadPage(page: Int, appendMode: Boolean) {
        // Append requests pass the current item count as the offset. A replace always starts from
        // 0.
        val offset = if (appendMode) list.size else 0
        val res = RemoteConfigManager.fetchPages(page = page, offset = offset)
        val data = res.items
        if (appendMode) {
            // distinctBy keeps the first occurrence. Items already on screen keep their place, and
            // overlapping server items are dropped. That keeps the LazyColumn keys unique.
            updateList((list + data).distinctBy { item -> item.id })
        } else {
            updateList(data)
        }
        // Never lets the total fall below what is loaded. If the server reports 18 but 20 items
        // are held, the total becomes 20, so canLoadMore turns false instead of paging forever.
        totalCount = maxOf(res.total, list.size.toLong())
        // Advanced only after a successful fetch, so a failed page number is requested again on
        // the next attempt.
        lastReqPage = page
        loadError = null
        // Snapshot of the freshly applied state, so the next composition restores exactly this
        // page position.
        FeedCache.putEntry(
            FeedCache.Entry(
                feedItems = list,
                totalCount = totalCount,
                lastLoadedPage = lastReqPage,
                listError = loadError
            )
        )
    }

    // Keyed on Unit, so it runs once per composition lifetime and only performs the initial page-1
    // load when nothing was cached.
    androidx.compose.runtime.LaunchedEffect(Unit) {
        if (cachedEntry != null) {
            loading = false
            return@LaunchedEffect
        }
        loading = true
        loadError = null
        try {
            loadPage(page = 1, appendMode = false)
        } catch (e: Throwable) {
            // Cancellation is rethrown so that leaving the screen ends the coroutine instead of
            // being recorded as a load error.
            if (e is CancellationException) throw e
            loadError = ApiCalls.errorMessage(e, "加载失败")
            // The error is cached together with the current list, so a restored screen shows the
            // same error state.
            FeedCache.putEntry(
                FeedCache.Entry(
                    feedItems = list,
                    totalCount = totalCount,
                    lastLoadedPage = lastReqPage,
                    listError = loadError
                )
            )
        }
        loading = false
    }

    // Restarted whenever the list size, canLoadMore or refreshing change. The guard inside
    // therefore always reads current values. Each restart re-emits the current first visible
    // index, which can trigger the next page without further scrolling.
    androidx.compose.runtime.LaunchedEffect(listState, list.size, canLoadMore, refreshing) {
        snapshotFlow { listState.layoutInfo.visibleItemsInfo.firstOrNull()?.index ?: -1 }
            .distinctUntilChanged()
            .collect { firstVisible ->
                if (!canLoadMore || loadingMore || refreshing || list.isEmpty()) return@collect
                // Start loading the next page once the list is scrolled near its last items.
                val preloadStart = (list.size - 4).coerceAtLeast(0)
                // With 20 items the threshold is 16, so the next page loads once the first visible
                // row reaches index 16. Short lists clamp the threshold to 0, and any visible
                // position qualifies.
                if (firstVisible >= preloadStart) {
                    // Blocks repeat triggers while a page is in flight and makes the footer
                    // spinner appear.
                    loadingMore = true
                    try {
                        // Asks for the page after the last successful one, offset by the current
                        // item count.
                        loadPage(page = lastReqPage + 1, appendMode = true)
                    } catch (e: Throwable) {
                        // The flag is cleared before rethrowing. Otherwise a remembered true value
                        // would block every later load.
                        if (e is CancellationException) {
                            loadingMore = false
                            throw e
                        }
                        loadError = ApiCalls.errorMessage(e, "加载失败")
                        FeedCache.putEntry(
                            FeedCache.Entry(
                                feedItems = list,
                                totalCount = totalCount,
                                lastLoadedPage = lastReqPage,
                                listError = loadError
                            )
                        )
                    }
                    loadingMore = false
                }
            }
    }

    // Full-screen layer stack: the cropped background image is drawn first, with the header and
    // body column above it.
    Box(modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .paint(painterResource(R.mipmap.h), contentScale = ContentScale.Crop)
        )
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Header row. statusBarsPadding keeps it below the system status bar.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .statusBarsPadding()
                    .padding(horizontal = 16.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // weight(1f) lets the title take the free width and pushes the exit pill to the
                // end.
                Text(
                    text = "未成年人模式",
                    color = TitleColor,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.weight(1f)
                )
                // Rounded clickable pill that only forwards to onExitClick; no local state changes
                // here.
                Box(
                    modifier = Modifier
                        .height(28.dp)
                        .clip(RoundedCornerShape(16.dp))
                        .background(Color(0xFFFF7700))
                        .clickable { onExitClick() }
                        .padding(horizontal = 16.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Text(text = "退出", color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Medium)
                }
            }

            when {
                // Branch order matters. The spinner shows only while the list is empty. A refresh
                // or load with items already present falls through to the list branch, so content
                // stays visible.
                loading && list.isEmpty() -> {
                    Box(modifier = Modifier.fillMaxWidth().weight(1f).background(PageBackground), contentAlignment = Alignment.Center) {
                        LoadingIndicator()
                    }
                }
                // An error is shown full-screen only when there is nothing to display. An error
                // with items present leaves the list on screen.
                !loading && list.isEmpty() && loadError != null -> {
                    DukeEmptyState(
                        message = "加载失败",
                        subtitle = loadError,
                        iconRes = R.mipmap.F0,
                        imageWidth = 200.dp,
                        imageHeight = 160.dp,
                        actionText = "重试",
                        showAction = true,
                        onAction = {
                            scope.launch {
                                // Setting loading switches the when back to the spinner branch
                                // while the retry fetch runs.
                                loading = true
                                try {
                                    loadPage(page = 1, appendMode = false)
                                } catch (e: Throwable) {
                                    loadError = ApiCalls.errorMessage(e, "加载失败")
                                    FeedCache.putEntry(
                                        FeedCache.Entry(
                                            feedItems = list,
                                            totalCount = totalCount,
                                            lastLoadedPage = lastReqPage,
                                            listError = loadError
                                        )
                                    )
                                }
                                // Cleared after success or failure. A failure with an empty list
                                // returns to the error branch.
                                loading = false
                            }
                        },
                        modifier = Modifier.fillMaxWidth().weight(1f).background(PageBackground)
                    )
                }
                // Empty result without error. It stays pull-to-refreshable so the user can ask
                // again.
                !loading && list.isEmpty() -> {
                    PullToRefreshBox(
                        isRefreshing = refreshing,
                        onRefresh = {
                            refreshing = true
                            scope.launch {
                                try {
                                    loadPage(page = 1, appendMode = false)
                                } catch (e: Throwable) {
                                    loadError = ApiCalls.errorMessage(e, "加载失败")
                                    FeedCache.putEntry(
                                        FeedCache.Entry(
                                            feedItems = list,
                                            totalCount = totalCount,
                                            lastLoadedPage = lastReqPage,
                                            listError = loadError
                                        )
                                    )
                                }
                                // Reset after either outcome so the pull indicator always stops.
                                refreshing = false
                            }
                        },
                        modifier = Modifier.fillMaxWidth().weight(1f)
                    ) {
                        // verticalScroll gives the refresh box scrollable content, which the pull
                        // gesture needs in order to be detected on a non-list body.
                        Box(
                            modifier = Modifier
                                .fillMaxSize()
                                .verticalScroll(rememberScrollState())
                                .background(PageBackground)
                                .padding(horizontal = 16.dp, vertical = 16.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            DukeEmptyState(message = "暂无数据", iconRes = R.mipmap.I0, imageWidth = 200.dp, imageHeight = 170.dp)
                        }
                    }
                }
                else -> {
                    // Normal list state. Pull-to-refresh replaces the list with page 1 rather than
                    // appending.
                    PullToRefreshBox(
                        isRefreshing = refreshing,
                        onRefresh = {
                            refreshing = true
                            scope.launch {
                                try {
                                    loadPage(page = 1, appendMode = false)
                                } catch (e: Throwable) {
                                    loadError = ApiCalls.errorMessage(e, "加载失败")
                                    FeedCache.putEntry(
                                        FeedCache.Entry(
                                            feedItems = list,
                                            totalCount = totalCount,
                                            lastLoadedPage = lastReqPage,
                                            listError = loadError
                                        )
                                    )
                                }
                                refreshing = false
                            }
                        },
                        modifier = Modifier.fillMaxWidth().weight(1f)
                    ) {
                        // Uses the same listState that the preload effect observes. The bottom
                        // padding adds topPadding to the base 12dp.
                        LazyColumn(
                            state = listState,
                            modifier = Modifier
                                .fillMaxSize()
                                .background(PageBackground),
                            contentPadding = PaddingValues(
                                start = 12.dp,
                                end = 12.dp,
                                top = 8.dp,
                                bottom = 12.dp + topPadding
                            ),
                            verticalArrangement = Arrangement.spacedBy(10.dp)
                        ) {
                            // Items are keyed by id, which relies on the ids being unique. The
                            // distinctBy in loadPage keeps them unique when pages overlap.
                            items(items = list, key = { it.id }, contentType = { null }) { item ->
                                RecommendFeedCardItem(card = item, onOpenComic = onItemClick, modifier = Modifier.fillMaxWidth())
                            }
                            // Footer spinner shown only while an append is in flight. Its fixed
                            // key cannot collide with item ids unless an id equals that string.
                            if (loadingMore) {
                                item(key = "youth_mode_loading_more") {
                                    androidx.compose.material3.CircularProgressIndicator(
                                        color = Color(0xFFFF6B35),
                                        strokeWidth = 2.dp,
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .padding(vertical = 16.dp)
                                            .size(24.dp)
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
