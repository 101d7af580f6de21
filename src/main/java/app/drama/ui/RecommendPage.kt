/*
 * Shows a recommend channel's feed as a pull-to-refresh list that fetches the next page once its
 * last card is visible. State starts from the ChannelPageCache entry for the channel and page
 * index. Each successful load writes the merged list, total, last page, feed module id and more
 * flag back to that entry, so returning to the channel shows the list without a request. The local
 * loadPage is the one path for first load, retry, refresh and append. It picks the page's offset,
 * merges and dedupes the cards, and asks computePaging whether more pages remain.
 */
package app.drama.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import api.ApiCalls
import api.ServiceLocator
import app.home.ChannelPageCache
import app.home.RecommendFeedSlice
import app.home.buildSlice
import app.reader.ComicGridItem
import app.ui.components.DukeEmptyState
import app.ui.components.LoadingIndicator
import feed.computePaging
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import ui.comic.RecommendFeedCardItem

/**
 * Sent as the request's page size, and given to computePaging to judge whether a page came back
 * full.
 */
private const val RECOMMEND_PAGE_SIZE = 10

private val RecommendPageBackground = Color(0xFFF5F5F5)

/**
 * One page of a recommend channel. Page 1 carries all the channel's modules; later pages carry
 * only the feed module [feedModuleId] named on page 1. [offset] is the number of cards already
 * shown, so card layouts keep alternating across pages.
 */
internal suspend fun loadRecommendPage(
    channelId: String,
    page: Int,
    feedModuleId: String?,
    offset: Int,
): RecommendFeedSlice {
    // The feed module id goes only with pages after 1, so page 1 is a full channel request even
    // when a module id is already known, as on a refresh.
    val data = ApiCalls.callForData {
        ServiceLocator.sessionService.fetchChannelFeed(
            channelId,
            page,
            RECOMMEND_PAGE_SIZE,
            if (page > 1) feedModuleId else null,
        )
    }
    // A missing module list builds an empty slice; the offset lets buildSlice continue the card
    // layout from the number of cards already shown.
    return (data.modules ?: emptyList()).buildSlice(offset)
}

/**
 * 推荐频道：大图 / 左图右文 / 三图卡片交替的信息流，下拉刷新、上滑分页（每页 10 条）。
 * 列表按频道缓存，回到频道时直接展示。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RecommendPage(
    modifier: Modifier = Modifier,
    channelId: String = "",
    pageIndex: Int = 0,
    bottomPadding: Dp = 0.dp,
    onOpenComic: (ComicGridItem) -> Unit = {},
) {
    val hasChannel = channelId.isNotBlank()
    val scope = rememberCoroutineScope()
    // Read once per channel and page index; the states below are keyed the same way, so switching
    // channel restarts from that channel's cache entry, or from nothing.
    val cached = remember(channelId, pageIndex) { ChannelPageCache.getEntry(channelId, pageIndex) }
    var items by remember(channelId, pageIndex) { mutableStateOf(cached?.items ?: emptyList()) }
    var total by remember(channelId, pageIndex) { mutableLongStateOf(cached?.total ?: 0L) }
    var loadedPage by remember(channelId, pageIndex) { mutableIntStateOf(cached?.lastLoadedPage ?: 0) }
    var feedModuleId by remember(channelId, pageIndex) { mutableStateOf(cached?.feedModuleId) }
    // With no cache entry, more pages are assumed until the first load says otherwise.
    var hasMore by remember(channelId, pageIndex) { mutableStateOf(cached?.hasMore ?: true) }
    // The spinner state starts only when there is a channel to load and nothing cached; a blank
    // channel never loads.
    var loading by remember(channelId, pageIndex) { mutableStateOf(hasChannel && cached == null) }
    var refreshing by remember { mutableStateOf(false) }
    var loadingMore by remember { mutableStateOf(false) }
    var errorMessage by remember(channelId, pageIndex) { mutableStateOf<String?>(null) }
    val listState = rememberLazyListState()

    suspend fun loadPage(page: Int, append: Boolean) {
        // On replace the offset is 0, so a refresh restarts the card layout; on append it is the
        // count shown, for example 10 after the first page.
        val previousCount = if (append) items.size else 0
        runCatching { loadRecommendPage(channelId, page, feedModuleId, previousCount) }
            .onSuccess { slice ->
                items = if (append) (items + slice.items).distinctBy { it.id } else slice.items
                val (more, resolvedTotal) =
                    computePaging(slice.items.size, RECOMMEND_PAGE_SIZE, previousCount, items.size, slice.total)
                hasMore = more
                total = resolvedTotal
                // Only a non-null id replaces the stored one, so the module named on page 1 keeps
                // being sent for later pages.
                slice.feedModuleId?.let { feedModuleId = it }
                loadedPage = page
                errorMessage = null
                ChannelPageCache.putEntry(
                    channelId,
                    pageIndex,
                    ChannelPageCache.Entry(items, total, loadedPage, feedModuleId, hasMore),
                )
            }
            .onFailure {
                // Cancellation is rethrown so a cancelled effect or scope stops instead of showing
                // an error.
                if (it is CancellationException) throw it
                errorMessage = ApiCalls.errorMessage(it, "加载失败")
            }
    }

    LaunchedEffect(channelId, pageIndex) {
        // A cached list is shown as it is; only a channel with no entry fetches page 1.
        if (!hasChannel || cached != null) return@LaunchedEffect
        loadPage(1, append = false)
        loading = false
    }

    // Restarting on a new item count, more flag or refresh state re-emits the last visible index,
    // which distinctUntilChanged would otherwise hold back when it has not moved, as when the end
    // of a short list stays in view after a page arrives.
    LaunchedEffect(listState, items.size, hasMore, refreshing) {
        if (!hasChannel) return@LaunchedEffect
        snapshotFlow { listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: -1 }
            .distinctUntilChanged()
            .collect { last ->
                if (hasMore && !loadingMore && !refreshing && items.isNotEmpty() && last >= items.size - 1) {
                    loadingMore = true
                    try {
                        loadPage(loadedPage + 1, append = true)
                    } finally {
                        loadingMore = false
                    }
                }
            }
    }

    // The spinner covers only an empty list; a failed first load sets loading false and falls
    // through to the error state.
    if (loading && items.isEmpty()) {
        Box(modifier.fillMaxSize().background(RecommendPageBackground), contentAlignment = Alignment.Center) {
            LoadingIndicator()
        }
        return
    }
    if (items.isEmpty() && errorMessage != null) {
        DukeEmptyState(
            message = "加载失败",
            modifier = modifier.fillMaxSize().background(RecommendPageBackground),
            subtitle = errorMessage,
            actionText = "重试",
            showAction = true,
            onAction = {
                scope.launch {
                    // Retry reuses the spinner state until page 1 answers.
                    loading = true
                    loadPage(1, append = false)
                    loading = false
                }
            },
        )
        return
    }

    PullToRefreshBox(
        isRefreshing = refreshing,
        onRefresh = {
            if (hasChannel) {
                // While refreshing, the paging collector also holds off until page 1 has replaced
                // the list.
                refreshing = true
                scope.launch {
                    loadPage(1, append = false)
                    refreshing = false
                }
            }
        },
        modifier = modifier.fillMaxSize().background(RecommendPageBackground),
    ) {
        // A first page with no cards shows the empty message inside the refresh box rather than in
        // place of it.
        if (items.isEmpty()) {
            DukeEmptyState(message = "暂无内容", modifier = Modifier.fillMaxSize())
            return@PullToRefreshBox
        }
        LazyColumn(
            state = listState,
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(start = 12.dp, top = 8.dp, end = 12.dp, bottom = 12.dp + bottomPadding),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            items(items = items, key = { it.id }) { card ->
                RecommendFeedCardItem(card = card, onOpenComic = onOpenComic, modifier = Modifier.fillMaxWidth())
            }
            if (loadingMore) {
                // Footer below the cards while the next page loads.
                item(key = "recommend_loading_more", content = RecommendComposables.recommendItemLambda)
            }
        }
    }
}
