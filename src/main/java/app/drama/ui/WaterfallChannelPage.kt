/*
 * Renders a two-column staggered feed for one key and channel, backed by Compose state holders
 * that top-level functions read and write. WaterfallChannelPage remembers that state per key and
 * channelId and seeds it from WaterfallFeedCache, or from createSampleFeed when the key is blank,
 * then starts the first load. loadPage is the only place that calls the network: it fetches a
 * page, merges or replaces items, updates paging state and writes the snapshot back to the cache.
 * The retry button, pull-to-refresh and scrolling to the end reach loadPage through
 * startRefreshing, startLoadingRestart and loadNextPage, while isRefreshing and isLoadingMore keep
 * those loads from overlapping.
 */
package app.drama.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridScope
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.foundation.lazy.staggeredgrid.LazyVerticalStaggeredGrid
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridItemSpan
import androidx.compose.foundation.lazy.staggeredgrid.rememberLazyStaggeredGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import badge.DramaBadge
import com.fendetra.view.R
import feed.WaterfallFeedCache
import app.home.WaterfallFeedItem
import feed.computePaging
import feed.parseFeedPage
import app.cover.CoverAsyncImage
import app.cover.CoverShape
import app.reader.ComicGridItem
import api.ApiClient
import api.ApiCalls.errorMessage as readableMessage
import api.callForData as safeApiCall
import app.ui.components.DukeEmptyState
import app.ui.components.LoadingIndicator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

/**
 * Shared gap used as the badge spacing argument, as the gap between tag chips and as the inner
 * padding of each chip in WaterfallFeedCard.
 */
val spacing: Dp = 4.dp

/**
 * Reloads page 1 in replace mode for the retry button. skipCache = true sends loadPage past its
 * cache lookup, so a retry always reaches the network. Because isRefresh is false, loadPage clears
 * errorMessage, resets hasMore and raises isLoading while the list is empty, so the full-screen
 * spinner replaces the error view. The refresh flag is not sent with this request.
 */
fun startRefreshing(
    scope: CoroutineScope,
    hasKey: Boolean,
    key: String,
    channelId: Int,
    items: MutableState<List<WaterfallFeedItem>>,
    cursor: MutableLongState,
    pageNum: MutableIntState,
    title: MutableState<String?>,
    hasMore: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    isLoading: MutableState<Boolean>
) {
    // The caller returns at once; results arrive through the MutableState holders as the coroutine
    // progresses.
    scope.launch {
        loadPage(
            hasKey, key, channelId, items, cursor, pageNum,
            title, hasMore, errorMessage, isLoading, 1,
            appendMode = false, isRefresh = false, skipCache = true
        )
    }
}

/**
 * Pull-to-refresh handler. It reloads page 1 with isRefresh = true, which skips the cache lookup
 * and sends the refresh flag to the server. Current items, errorMessage and hasMore are left
 * untouched until the response arrives, so the grid stays visible under the refresh indicator.
 */
fun startLoadingRestart(
    hasKey: Boolean,
    scope: CoroutineScope,
    isRefreshing: MutableState<Boolean>,
    key: String,
    channelId: Int,
    items: MutableState<List<WaterfallFeedItem>>,
    cursor: MutableLongState,
    pageNum: MutableIntState,
    title: MutableState<String?>,
    hasMore: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    isLoading: MutableState<Boolean>
) {
    // Sample mode has nothing to fetch, so isRefreshing is never raised and the indicator does not
    // spin.
    if (!hasKey) return
    // Raised before the launch so loadNextPage, which checks isRefreshing, refuses to append while
    // the reload is pending; the scroll-watch effect also restarts because it keys on this flag.
    isRefreshing.value = true
    scope.launch {
        loadPage(
            hasKey, key, channelId, items, cursor, pageNum,
            title, hasMore, errorMessage, isLoading, 1,
            appendMode = false, isRefresh = true
        )
        // Cleared after loadPage returns; this state change restarts the scroll watcher, which can
        // then request the next page again.
        isRefreshing.value = false
    }
}

/**
 * Draws the body inside PullToRefreshBox. A keyed load that finished with no items and no error
 * gets an empty-state placeholder; every other case gets the staggered grid. The lazy content
 * lambda reads items and isLoadingMore through addFeedItems.
 */
@Composable
fun BoxScope.PullToRefreshContent(
    hasKey: Boolean,
    bottomPadding: Dp,
    gridState: LazyStaggeredGridState,
    items: MutableState<List<WaterfallFeedItem>>,
    onItemClick: (ComicGridItem) -> Unit,
    errorMessage: MutableState<String?>,
    isLoadingMore: MutableState<Boolean>
) {
    // This view is reached only after loading has finished. WaterfallChannelPage returns early
    // with a spinner while isLoading is true and the list is empty, and it shows the failure view
    // when an error is set. Sample mode (hasKey false) never shows it.
    if (hasKey && items.value.isEmpty() && errorMessage.value == null) {
        DukeEmptyState(
            stringResource(R.string.waterfall_empty),
            Modifier.fillMaxSize(),
            R.mipmap.ic_empty,
            imageWidth = 200.dp,
            imageHeight = 160.dp,
            showAction = false
        )
        // Returning early keeps the grid out of composition, so gridState reports no visible items
        // and the scroll watcher sees -1 and cannot trigger a page load.
        return
    }

    // The caller's bottomPadding is added to the base 12.dp; for example, 56.dp gives 68.dp of
    // space below the last row.
    LazyVerticalStaggeredGrid(
        columns = StaggeredGridCells.Fixed(2),
        modifier = Modifier.fillMaxSize(),
        state = gridState,
        contentPadding = PaddingValues(
            start = 12.dp,
            top = 8.dp,
            end = 12.dp,
            bottom = 12.dp + bottomPadding
        ),
        verticalItemSpacing = 10.dp,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        content = {
            addFeedItems(
                items = items,
                onItemClick = onItemClick,
                isLoadingMore = isLoadingMore,
                scope = this,
            )
        }
    )
}

/**
 * Emits one grid item per feed entry, followed by a full-width loading row while a next page is in
 * flight. Each item is keyed by its id, so Compose ties each card's state to its entry when pages
 * are appended or the list is replaced. Keys must be unique within a lazy list, and loadPage's
 * distinctBy on append keeps ids unique across pages.
 */
fun addFeedItems(
    items: MutableState<List<WaterfallFeedItem>>,
    onItemClick: (ComicGridItem) -> Unit,
    isLoadingMore: MutableState<Boolean>,
    scope: LazyStaggeredGridScope
) {
    // The list is read once, so the count, key and content lambdas all index the same list even if
    // items.value is replaced later.
    val currentItems = items.value
    scope.items(
        count = currentItems.size,
        key = { index -> currentItems[index].id },
        itemContent = { index ->
            WaterfallFeedCard(
                item = currentItems[index],
                onClick = { onItemClick(currentItems[index].work) }
            )
        }
    )
    // The footer spans both columns via FullLine and takes the last index. While it shows, the
    // last visible index can be items.size, and the scroll watcher's >= comparison still matches.
    if (isLoadingMore.value) {
        scope.item(
            key = "waterfall_feed_loading_more",
            span = StaggeredGridItemSpan.FullLine,
            content = { LoadingIndicator() }
        )
    }
}

/**
 * Appends the next page when the user reaches the end of the grid. The guard drops the call when
 * there is no key, when hasMore is false, or while an append or pull-to-refresh is already
 * running. Repeated emissions from the scroll watcher therefore produce at most one request at a
 * time.
 */
internal fun loadNextPage(
    hasKey: Boolean,
    scope: CoroutineScope,
    hasMore: MutableState<Boolean>,
    isLoadingMore: MutableState<Boolean>,
    isRefreshing: MutableState<Boolean>,
    pageNum: MutableIntState,
    key: String,
    channelId: Int,
    items: MutableState<List<WaterfallFeedItem>>,
    cursor: MutableLongState,
    title: MutableState<String?>,
    errorMessage: MutableState<String?>,
    isLoading: MutableState<Boolean>
) {
    if (!hasKey || !hasMore.value || isLoadingMore.value || isRefreshing.value) return
    // Set synchronously before the launch, so a second call in the same frame sees the flag and
    // returns. The flag also shows the loading footer in addFeedItems.
    isLoadingMore.value = true
    scope.launch {
        runCatching {
            // nextPage is read from pageNum when the coroutine starts. pageNum changes only after
            // a successful response, so a failed append leaves it as it was and the next trigger
            // asks for the same page again.
            loadPage(
                hasKey, key, channelId, items, cursor, pageNum,
                title, hasMore, errorMessage, isLoading,
                nextPage = pageNum.intValue + 1,
                appendMode = true, isRefresh = false
            )
        }
        // Reset whether loadPage returned or threw, since runCatching absorbs anything escaping
        // it; this reopens the guard in loadNextPage.
        isLoadingMore.value = false
    }
}

/**
 * Stores the current paging snapshot under the key and channelId pair: items, cursor, page number,
 * title and hasMore. A later composition of the same channel can then restore it without a
 * request. Error and loading flags are not part of the snapshot.
 */
fun savePageCache(
    hasKey: Boolean,
    key: String,
    channelId: Int,
    items: MutableState<List<WaterfallFeedItem>>,
    cursor: MutableLongState,
    pageNum: MutableIntState,
    title: MutableState<String?>,
    hasMore: MutableState<Boolean>
) {
    // Sample data is never cached, since it has no real key.
    if (!hasKey) return
    WaterfallFeedCache.put(key, channelId, WaterfallFeedCache.State(
        items = items.value,
        cursor = cursor.longValue,
        pageNum = pageNum.intValue,
        title = title.value,
        hasMore = hasMore.value,
    ))
}

/**
 * Renders one feed entry as a white rounded card. The top is a cover area with a fixed aspect
 * ratio: the placeholder is drawn first, the remote cover is layered over it and a badge sits
 * top-left. Below come an optional two-line title and one row of at most three category chips that
 * fades out at its right edge. When both the title and the tags are empty, the text column is left
 * out and only the cover remains.
 */
@Composable
internal fun WaterfallFeedCard(
    item: WaterfallFeedItem,
    onClick: () -> Unit
) {
    val apiInfo = item.work
    // ifBlank treats whitespace-only copy as missing, so "  " falls back to the work's own title.
    val title = item.recommendCopy.ifBlank { apiInfo.title }
    val tags = item.categories

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(Color.White)
            .clickable(onClick = onClick),
        verticalArrangement = Arrangement.Top
    ) {
        // aspectRatio derives the height from the width, so every cover in a column has the same
        // height and card heights differ only by the text block below.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(0.71666664f)
        ) {
            // The local placeholder is always drawn first. It stays beneath the remote cover and
            // is the only image when coverImageUrl is blank, as in every sample item.
            Image(
                painter = painterResource(id = R.mipmap.ic_cover_placeholder),
                contentDescription = null,
                contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxSize()
            )
            if (!apiInfo.coverImageUrl.isBlank()) {
                CoverAsyncImage(
                    model = apiInfo.coverImageUrl,
                    contentDescription = apiInfo.title,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                    shape = CoverShape.Rectangle,
                    crossfade = false,
                    showPlaceholderWhileLoading = false
                )
            }
            // Drawn last in the Box so it sits on top of both images.
            DramaBadge(
                apiInfo.tag,
                apiInfo.productType,
                Modifier
                    .align(Alignment.TopStart)
                    .padding(start = 6.dp, top = 6.dp),
                spacing
            )
        }

        val textContent = title
        if (textContent.isNotEmpty() || tags.isNotEmpty()) {
            // The bottom padding grows from 8.dp to 10.dp when a tag row is present.
            Column(
                modifier = Modifier
                    .padding(start = 0.dp, top = 6.dp, end = 0.dp, bottom = if (tags.isNotEmpty()) 10.dp else 8.dp),
                verticalArrangement = Arrangement.Top
            ) {
                if (textContent.isNotEmpty()) {
                    Text(
                        text = textContent,
                        color = Color(0xFF333333),
                        fontSize = 14.sp,
                        lineHeight = 20.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2,
                        modifier = Modifier.padding(horizontal = 12.dp)
                    )
                }

                if (tags.isNotEmpty()) {
                    // The 6.dp gap is needed only between the title and the tags; on a tag-only
                    // card the chips start right after the 6.dp top padding.
                    if (textContent.isNotEmpty()) {
                        Spacer(modifier = Modifier.height(6.dp))
                    }
                    // 标签行不换行，超出部分被裁剪并在右侧渐隐
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 12.dp)
                            .height(IntrinsicSize.Min)
                            .clipToBounds()
                    ) {
                        // unbounded = true lets the row measure wider than the card, so chips keep
                        // their natural width instead of wrapping or shrinking. The enclosing
                        // clipToBounds Box cuts off the overflow.
                        Row(
                            modifier = Modifier.wrapContentWidth(align = Alignment.Start, unbounded = true),
                            horizontalArrangement = Arrangement.spacedBy(spacing),
                            verticalAlignment = Alignment.Top
                        ) {
                            // Only the first three categories are used; a list of five shows the
                            // first three, and any of those that still do not fit are clipped.
                            tags.take(3).forEach { tag ->
                                Text(
                                    text = tag,
                                    color = Color(0xFF999999),
                                    fontSize = 12.sp,
                                    lineHeight = 16.sp,
                                    maxLines = 1,
                                    modifier = Modifier
                                        .clip(RoundedCornerShape(2.dp))
                                        .background(Color(0xFFF5F5F5))
                                        .padding(spacing)
                                )
                            }
                        }
                        // A 20.dp overlay on the right edge fades from transparent to white,
                        // matching the card background, so a clipped chip fades out instead of
                        // ending in a hard cut. It fills the row height because the parent Box
                        // measures at IntrinsicSize.Min.
                        Box(
                            modifier = Modifier
                                .fillMaxHeight()
                                .width(20.dp)
                                .align(Alignment.CenterEnd)
                                .clip(RoundedCornerShape(topStart = 0.dp, topEnd = 2.dp, bottomEnd = 2.dp, bottomStart = 0.dp))
                                .background(
                                    Brush.horizontalGradient(
                                        listOf(Color(0x00FFFFFF), Color(0xFFFFFFFF)),
                                    )
                                )
                        )
                    }
                }
            }
        }
    }
}

/**
 * Builds four fixed entries, all with blank cover URLs, so only placeholders show. They cover
 * several layouts: long tags that overflow the row, three short tags, a single tag, and no tags at
 * all with productType 0.
 */
fun createSampleFeed(): List<WaterfallFeedItem> {
    // 未传入 key 时展示的示例数据。
    return listOf(
        createFeedItem(
            id = "wf_1",
            title = "我在兽世开超市",
            tags = listOf("奇幻11111111", "搞笑11111111", "奇幻脑洞99999999999999"),
            badge = "爆款",
            styleId = 2
        ),
        createFeedItem(
            id = "wf_2",
            title = "十岁年龄差的爽感，就是被放肆宠！#好剧来了",
            tags = listOf("奇幻", "日常", "奇幻脑洞"),
            badge = "新作",
            styleId = 2
        ),
        createFeedItem(
            id = "wf_3",
            title = "你看，这个男的叫做小帅",
            tags = listOf("恋爱"),
            badge = null,
            styleId = 2
        ),
        createFeedItem(
            id = "wf_4",
            title = "当隧道塌方困住所有人",
            tags = emptyList(),
            badge = "爆款",
            styleId = 0
        )
    )
}

/**
 * Wraps sample fields into a WaterfallFeedItem whose recommendCopy and work title are the same
 * string and whose id is reused for the work. The tags also fill the work's categoryLine, joined
 * with single spaces, so ["a", "b"] gives "a b".
 */
fun createFeedItem(
    id: String,
    title: String,
    tags: List<String>,
    badge: String?,
    styleId: Int?
): WaterfallFeedItem {
    return WaterfallFeedItem(
        id = id,
        recommendCopy = title,
        categories = tags,
        work = ComicGridItem(
            id = id,
            title = title,
            categoryLine = tags.joinToString(" "),
            tag = badge,
            tagBrush = null,
            coverImageUrl = "",
            productType = styleId
        )
    )
}

/**
 * Entry composable for one channel. Paging state is remembered per key and channelId, so changing
 * either resets it. isRefreshing, isLoadingMore, errorMessage and the grid scroll position survive
 * such a change. The body picks one of three views: a centered spinner while a keyed load runs
 * with an empty list, a failure view with retry when that load ended empty with an error, and
 * otherwise the pull-to-refresh grid.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WaterfallChannelPage(
    modifier: Modifier = Modifier,
    bottomPadding: Dp = 0.dp,
    key: String = "",
    channelName: String = "",
    channelId: Int = 0,
    isChannelPage: Boolean = true,
    onItemClick: (ComicGridItem) -> Unit = {}
) {
    val isBlankKey = key.isBlank()
    val hasKey = !isBlankKey
    val scope = rememberCoroutineScope()
    // Read once per key and channel pair, so all the remember blocks below start from the same
    // snapshot.
    val initialCacheState = remember(key, channelId) {
        if (!isBlankKey) WaterfallFeedCache.get(key, channelId) else null
    }

    // 状态按 key/channelId 记忆，优先从缓存恢复。
    val items = remember(key, channelId) {
        // A keyed page starts empty until it loads; a blank key gets the sample feed instead.
        mutableStateOf(initialCacheState?.items
            ?: if (!isBlankKey) emptyList() else createSampleFeed())
    }
    val cursor = remember(key, channelId) { mutableLongStateOf(initialCacheState?.cursor ?: 0L) }
    val pageNum = remember(key, channelId) { mutableIntStateOf(initialCacheState?.pageNum ?: 0) }
    val title = remember(key, channelId) { mutableStateOf(initialCacheState?.title) }
    // Without a cached snapshot, hasMore starts true; loadPage sets its real value from the first
    // response.
    val hasMore = remember(key, channelId) { mutableStateOf(initialCacheState?.hasMore ?: true) }
    // Starts true only for a keyed page with no cached snapshot, so the first frame shows the
    // spinner instead of briefly showing the empty view.
    val isLoading = remember(key, channelId) { mutableStateOf(!isBlankKey && initialCacheState == null) }

    val isRefreshing = remember { mutableStateOf(false) }
    val isLoadingMore = remember { mutableStateOf(false) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    val gridState = rememberLazyStaggeredGridState()

    // Also keyed on isChannelPage: nothing loads while that flag is false, and the first load
    // starts once it turns true. The cache is checked again here because it may have been filled
    // after the remember blocks ran.
    LaunchedEffect(key, channelId, isChannelPage) {
        if (!hasKey || !isChannelPage) return@LaunchedEffect
        val cacheState = WaterfallFeedCache.get(key, channelId)
        if (cacheState != null) {
            items.value = cacheState.items
            cursor.longValue = cacheState.cursor
            pageNum.intValue = cacheState.pageNum
            title.value = cacheState.title
            hasMore.value = cacheState.hasMore
            isLoading.value = false
            return@LaunchedEffect
        }
        // No cached snapshot, so page 1 is fetched in replace mode. skipCache = false makes
        // loadPage look up the cache once more before requesting.
        loadPage(
            hasKey = hasKey,
            key = key,
            channelId = channelId,
            items = items,
            cursor = cursor,
            pageNum = pageNum,
            title = title,
            hasMore = hasMore,
            errorMessage = errorMessage,
            isLoading = isLoading,
            nextPage = 1,
            appendMode = false,
            isRefresh = false,
            skipCache = false
        )
    }

    // The keys restart collection when the list size, page number or flags change. The new
    // collector re-emits the current last index, so a user resting at the bottom still triggers the
    // next page once a page loads successfully.
    LaunchedEffect(gridState, items.value.size, hasMore.value, pageNum.intValue, isRefreshing.value, hasKey) {
        // Sample mode never pages.
        if (!hasKey) return@LaunchedEffect
        // Emits the index of the last laid-out item, or -1 when none is visible, and
        // distinctUntilChanged drops repeats during a scroll. The trigger fires once that index
        // reaches the last feed item: with 10 items, index 9 qualifies, and so does index 10, the
        // loading footer.
        snapshotFlow { gridState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: -1 }
            .distinctUntilChanged()
            .collect { lastVisibleIndex ->
                if (lastVisibleIndex >= 0 && lastVisibleIndex >= items.value.size - 1) {
                    // loadNextPage applies its own guards, so extra emissions while a load runs,
                    // or after hasMore turns false, do nothing.
                    loadNextPage(
                        hasKey = hasKey,
                        scope = scope,
                        hasMore = hasMore,
                        isLoadingMore = isLoadingMore,
                        isRefreshing = isRefreshing,
                        pageNum = pageNum,
                        key = key,
                        channelId = channelId,
                        items = items,
                        cursor = cursor,
                        title = title,
                        errorMessage = errorMessage,
                        isLoading = isLoading
                    )
                }
            }
    }

    // The full-screen spinner shows only while the list is empty; once items exist, later loads
    // keep the grid visible.
    if (!isBlankKey && isLoading.value && items.value.isEmpty()) {
        Box(
            modifier = modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            LoadingIndicator()
        }
        return
    }

    // The failure view is only for a keyed page whose load finished empty with an error. An error
    // after items exist leaves the grid in place and is not shown here.
    if (!isBlankKey && !isLoading.value && items.value.isEmpty() && errorMessage.value != null) {
        DukeEmptyState(
            stringResource(R.string.load_failed),
            modifier.fillMaxSize(),
            R.mipmap.ic_empty,
            imageWidth = 200.dp,
            imageHeight = 160.dp,
            subtitle = errorMessage.value,
            actionText = stringResource(R.string.retry),
            showAction = true,
            onAction = {
                startRefreshing(
                    scope = scope,
                    hasKey = hasKey,
                    key = key,
                    channelId = channelId,
                    items = items,
                    cursor = cursor,
                    pageNum = pageNum,
                    title = title,
                    hasMore = hasMore,
                    errorMessage = errorMessage,
                    isLoading = isLoading
                )
            }
        )
        return
    }

    // isRefreshing drives the pull indicator, and startLoadingRestart raises and clears it.
    PullToRefreshBox(
        isRefreshing = isRefreshing.value,
        onRefresh = {
            startLoadingRestart(
                hasKey = hasKey,
                scope = scope,
                isRefreshing = isRefreshing,
                key = key,
                channelId = channelId,
                items = items,
                cursor = cursor,
                pageNum = pageNum,
                title = title,
                hasMore = hasMore,
                errorMessage = errorMessage,
                isLoading = isLoading,
            )
        },
        modifier = modifier.fillMaxSize(),
    ) {
        PullToRefreshContent(
            hasKey = hasKey,
            bottomPadding = bottomPadding,
            gridState = gridState,
            items = items,
            onItemClick = onItemClick,
            errorMessage = errorMessage,
            isLoadingMore = isLoadingMore,
        )
    }
}

/**
 * Fetches one page and writes the outcome into the given state holders. There are three modes. An
 * initial load (neither appendMode nor isRefresh) may be answered from the cache, and it resets
 * the error and hasMore first. A refresh replaces the items but keeps the old ones visible until
 * the response arrives. An append requests nextPage and merges the new items after the existing
 * ones. On success it updates items, cursor, hasMore, title and pageNum and calls savePageCache;
 * on failure it sets errorMessage and leaves the items and paging state as they were.
 */
internal suspend fun loadPage(
    hasKey: Boolean,
    key: String,
    channelId: Int,
    items: MutableState<List<WaterfallFeedItem>>,
    cursor: MutableLongState,
    pageNum: MutableIntState,
    title: MutableState<String?>,
    hasMore: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    isLoading: MutableState<Boolean>,
    nextPage: Int,
    appendMode: Boolean,
    isRefresh: Boolean,
    skipCache: Boolean = false
) {
    if (!hasKey) return

    // Only a plain initial load may use the cache; refresh, append and skipCache calls always
    // reach the network.
    if (!appendMode && !isRefresh && !skipCache) {
        val cacheState = WaterfallFeedCache.get(key, channelId)
        if (cacheState != null) {
            items.value = cacheState.items
            cursor.longValue = cacheState.cursor
            pageNum.intValue = cacheState.pageNum
            title.value = cacheState.title
            hasMore.value = cacheState.hasMore
            errorMessage.value = null
            isLoading.value = false
            return
        }
    }

    // On an initial load the spinner shows only when nothing is on screen yet; for example, a
    // retry from the empty error view sets isLoading to true. hasMore is reset so an earlier
    // end-of-list does not block paging.
    if (!appendMode && !isRefresh) {
        isLoading.value = items.value.isEmpty()
        errorMessage.value = null
        hasMore.value = true
    }
    // Number of items shown before this request, or 0 when the list is being replaced; appending
    // to 20 items gives 20. It is passed to computePaging.
    val currentCursor = if (appendMode) items.value.size else 0
    val result = runCatching {
        safeApiCall {
            // Requests 10 items per page. The title from the previous response is sent back only
            // for pages after the first; page 1 always sends an empty string.
            ApiClient.feedService.getWaterfallFeed(
                key,
                channelId,
                nextPage,
                10,
                if (nextPage <= 1) "" else title.value ?: "",
                // 仅在首页刷新时携带刷新标记
                if (isRefresh && nextPage == 1) true else null
            )
        }
    }
    result.onSuccess { response ->
        val parsed = parseFeedPage(response.list ?: emptyList())
        // Append mode concatenates the lists and keeps the first occurrence of each id. An item
        // repeated on the next page stays at its original position, and the lazy-grid keys stay
        // unique: [a, b] plus a page of [b, c] gives [a, b, c].
        val nextItems = if (appendMode) {
            (items.value + parsed.items)
                .distinctBy { item -> item.id }
        } else {
            parsed.items
        }
        items.value = nextItems
        // A positive total from the response becomes the cursor. Otherwise a replace load falls
        // back to the number of items received, and an append without a total keeps the old
        // cursor.
        if (parsed.total > 0L) {
            cursor.longValue = parsed.total
        } else if (!appendMode) {
            cursor.longValue = items.value.size.toLong()
        }
        // computePaging's result overwrites hasMore and the cursor, so the cursor set above serves
        // only as its input. It receives the new page's size, the requested size of 10, the count
        // before the request, the new total count and the current cursor.
        val pageState = computePaging(
            parsed.items.size,
            10,
            currentCursor,
            items.value.size,
            cursor.longValue
        )
        hasMore.value = pageState.first
        cursor.longValue = pageState.second
        // A response without a title keeps the previous one, which later page requests send back.
        if (parsed.title != null) {
            title.value = parsed.title
        }
        // pageNum advances only on success, which lets loadNextPage ask for the same page again
        // after a failure.
        pageNum.intValue = nextPage
        errorMessage.value = null
        savePageCache(
            hasKey = hasKey,
            key = key,
            channelId = channelId,
            items = items,
            cursor = cursor,
            pageNum = pageNum,
            title = title,
            hasMore = hasMore
        )
    }
    // On failure the items and paging state stay as they were; the literal is passed as the
    // default text when the error is turned into a message.
    result.exceptionOrNull()?.let { error ->
        errorMessage.value = readableMessage(error, "加载失败")
    }

    // Append mode leaves isLoading alone because loadNextPage tracks that load with isLoadingMore.
    // Refresh and initial loads always clear isLoading here, whatever the outcome.
    if (!appendMode) {
        isLoading.value = false
    }
}
