/*
 * Renders a discovery screen: a full-width row of shortcut entries above a three-column comic
 * grid, with pull-to-refresh and loading of more pages as the user scrolls. With a blank channelId
 * it shows only local sample data and never calls the API. With a channel, state is seeded from
 * DiscoveryPageCache for the (channelId, pageIndex) pair. loadPage fetches a page, then merges it
 * into state, computes paging and writes the cache back. The two LaunchedEffects drive the first
 * load and the loads of later pages, and the composable then picks one of four views: loader,
 * error, empty or grid.
 */
package app.drama.ui

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fendetra.view.R
import ui.comic.ComicGridItemCard
import ui.comic.LocalIsRead as LocalGridScrolling
import app.home.DiscoveryKingKongEntry
import app.home.DiscoveryPageCache
import app.home.buildDiscoverySlice
import app.home.buildNavTabs as sampleKingKongEntries
import feed.computePaging as calculatePaging
import app.cover.CoverAsyncImage
import app.cover.CoverShape
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import app.reader.ComicGridItem
import app.navigation.AppJumpRequest
import api.ApiClient
import api.ApiCalls.errorMessage as resolveErrorMessage
import api.callForData as safeApiCall
import app.ui.components.DukeEmptyState
import app.ui.components.LoadingIndicator

/** 内容区水平内边距（16dp） */
private val HorizontalContentPadding = 16.dp

/** 3 列网格横向间距的基数（5dp） */
private val HorizontalItemSpacing = 5.dp

/** 3 列网格横向间距（两倍基数） */
private val VerticalItemSpacing = HorizontalItemSpacing + HorizontalItemSpacing

/** 发现页背景色：#F5F5F5 */
private val DiscoveryPageBackground = Color(0xFFF5F5F5)

/**
 * DiscoveryPage - 发现页面：金刚区 + 3 列漫画网格，支持下拉刷新与上滑加载更多。
 * 频道为空时展示本地示例数据。
 */
@OptIn(ExperimentalFoundationApi::class, ExperimentalMaterial3Api::class)
@Composable
fun DiscoveryPage(
    modifier: Modifier = Modifier,
    bottomIndicatorSpace: Dp = 0.dp,
    channelId: String = "",
    searchKey: String = "",
    pageIndex: Int = 0,
    isShowSearchHeader: Boolean = true,
    onNavigate: (AppJumpRequest) -> Unit = {},
    onOpenComic: (ComicGridItem) -> Unit = {},
) {
    // 频道为空时仅使用示例数据，不请求接口
    val useSampleData = channelId.isBlank()
    val hasChannel = !useSampleData
    val coroutineScope = rememberCoroutineScope()

    // 持久化缓存读取（仅有频道时有效）
    val cachedPage = remember(channelId, pageIndex) {
        // The cache is read once per channelId/pageIndex pair, and the state holders below
        // re-initialise from it when either key changes.
        if (hasChannel) DiscoveryPageCache.getEntry(channelId, pageIndex) else null
    }
    var recommendList by remember(channelId, pageIndex) {
        mutableStateOf<List<DiscoveryKingKongEntry>>(
            cachedPage?.kingKong ?: if (hasChannel) emptyList() else sampleKingKongEntries()
        )
    }
    var comicList by remember(channelId, pageIndex) {
        mutableStateOf<List<ComicGridItem>>(
            cachedPage?.comics ?: if (hasChannel) emptyList() else createSampleComics()
        )
    }
    var totalSize by remember(channelId, pageIndex) { mutableLongStateOf(cachedPage?.total ?: 0L) }
    var loadedPage by remember(channelId, pageIndex) { mutableIntStateOf(cachedPage?.lastLoadedPage ?: 0) }
    var cursor by remember(channelId, pageIndex) { mutableStateOf(cachedPage?.feedModuleId) }
    var hasMore by remember(channelId, pageIndex) { mutableStateOf(cachedPage?.hasMore ?: true) }
    // The full-screen loader starts only for a real channel with no cached entry. Sample data and
    // cached pages render immediately.
    var isInitialLoading by remember(channelId, pageIndex) { mutableStateOf(hasChannel && cachedPage == null) }
    // These three holders have no remember keys, so they keep their values when channelId or
    // pageIndex changes.
    var isRefreshing by remember { mutableStateOf(false) }
    var isLoadingMore by remember { mutableStateOf(false) }
    var errorMessage by remember { mutableStateOf<String?>(null) }

    val gridState = rememberLazyGridState()
    // derivedStateOf makes readers recompose only when the scrolling flag flips, not on every
    // scroll frame.
    val isGridScrolling by remember { derivedStateOf { gridState.isScrollInProgress } }

    // 将当前列表状态写入页面缓存
    fun saveCache() {
        // Sample-data mode never writes the cache, so placeholder lists cannot be stored under a
        // channel key.
        if (!hasChannel) return
        DiscoveryPageCache.putEntry(
            channelId,
            pageIndex,
            DiscoveryPageCache.Entry(recommendList, comicList, totalSize, loadedPage, cursor, hasMore)
        )
    }

    // 加载指定页：首次加载优先读缓存，追加加载按 comicId 去重
    suspend fun loadPage(page: Int, append: Boolean, isRefresh: Boolean, forceRemote: Boolean = false) {
        if (!hasChannel) return
        // Only a plain first load may be served from the cache. Appending, refreshing or a forced
        // retry always go to the network.
        if (!append && !isRefresh && !forceRemote) {
            val cached = DiscoveryPageCache.getEntry(channelId, pageIndex)
            if (cached != null) {
                recommendList = cached.kingKong
                comicList = cached.comics
                totalSize = cached.total
                loadedPage = cached.lastLoadedPage
                cursor = cached.feedModuleId
                hasMore = cached.hasMore
                errorMessage = null
                isInitialLoading = false
                return
            }
        }
        // A fresh load clears the error and re-enables paging. The loader shows only if nothing is
        // on screen yet. A refresh skips this so the current list stays visible under the pull
        // indicator.
        if (!append && !isRefresh) {
            isInitialLoading = comicList.isEmpty()
            errorMessage = null
            hasMore = true
        }
        // 追加加载前的列表长度，用于计算是否还有下一页
        val previousCount = if (append) comicList.size else 0
        runCatching {
            safeApiCall {
                // The page size is 15. The cursor is sent only for pages after the first, and the
                // refresh flag is true only for a pull-to-refresh of page 1, otherwise null.
                ApiClient.discoveryApi().fetchDiscoveryFeed(
                    channelId,
                    pageIndex,
                    page,
                    15,
                    if (page > 1) cursor.orEmpty() else "",
                    if (isRefresh && page == 1) true else null
                )
            }
        }.onSuccess { response ->
            val slice = (response.modules ?: emptyList()).buildDiscoverySlice()
            if (!append) {
                recommendList = slice.kingKong
                comicList = slice.comics
            } else {
                // Appended pages are de-duplicated by comicId. distinctBy keeps the first
                // occurrence, so items already shown keep their position.
                comicList = (comicList + slice.comics).distinctBy { it.comicId }
            }
            // A positive server total wins. Otherwise a replacing load falls back to the list size
            // (e.g. 9 comics and total 0 give totalSize 9), while an append keeps the previous
            // total.
            if (slice.total > 0L) {
                totalSize = slice.total
            } else if (!append) {
                totalSize = comicList.size.toLong()
            }
            // calculatePaging gets the new page's item count, the page size, the count before and
            // after the merge, and the current total. It returns whether more pages exist and the
            // total to keep.
            val (canLoadMore, resolvedTotal) =
                calculatePaging(slice.comics.size, 15, previousCount, comicList.size, totalSize)
            hasMore = canLoadMore
            totalSize = resolvedTotal
            // A page without a module id leaves the previous cursor in place, so the next request
            // still continues from the last known module.
            if (slice.feedModuleId != null) {
                cursor = slice.feedModuleId
            }
            loadedPage = page
            errorMessage = null
            // Only successful loads are cached, so a failure never overwrites good cached data.
            saveCache()
        }.onFailure { error ->
            errorMessage = resolveErrorMessage(error, "加载失败")
        }
        // The loader is cleared after failures too, so the error view below can take over.
        if (!append) {
            isInitialLoading = false
        }
    }

    // 上滑加载下一页（加载中或刷新中不重复触发）
    fun loadMore() {
        // The guard blocks overlapping loads: one append at a time, and none while a refresh is
        // running.
        if (hasChannel && hasMore && !isLoadingMore && !isRefreshing) {
            isLoadingMore = true
            coroutineScope.launch {
                // runCatching catches anything thrown out of loadPage so the reset on the next
                // line always runs. Otherwise isLoadingMore could stay true and block paging.
                runCatching { loadPage(loadedPage + 1, append = true, isRefresh = false) }
                isLoadingMore = false
            }
        }
    }

    // 首次进入：有缓存直接展示，否则加载第一页
    LaunchedEffect(channelId, pageIndex, isShowSearchHeader) {
        // Without the search header no first load is started here and the loader is cleared. The
        // effect restarts when that flag, the channel or the page index changes.
        if (!hasChannel) return@LaunchedEffect
        if (!isShowSearchHeader) {
            isInitialLoading = false
            return@LaunchedEffect
        }
        // A cached entry was already applied when the state holders were created, so the network
        // call is skipped.
        if (DiscoveryPageCache.getEntry(channelId, pageIndex) != null) {
            isInitialLoading = false
            return@LaunchedEffect
        }
        loadPage(1, append = false, isRefresh = false, forceRemote = false)
    }

    // 滚动到列表末尾时加载下一页
    LaunchedEffect(gridState, comicList.size, hasMore, isLoadingMore, isRefreshing, hasChannel) {
        if (!hasChannel) return@LaunchedEffect
        // The collector restarts whenever a key changes, such as list size, hasMore or the loading
        // flags. distinctUntilChanged then ignores scroll frames that leave the last visible index
        // unchanged.
        snapshotFlow { gridState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: -1 }
            .distinctUntilChanged()
            .collect { lastVisibleIndex ->
                if (hasMore && !isLoadingMore && !isRefreshing && comicList.isNotEmpty() &&
                    lastVisibleIndex >= comicList.size - 1
                ) {
                    // The index counts all grid items, including the shortcut row at 0 when
                    // present. With that row and 15 comics, indices run 0–15 and the load fires
                    // once index 14 is visible.
                    loadMore()
                }
            }
    }

    // The full-screen loader appears only while the list is empty. A refresh or append over
    // existing items keeps the grid.
    if (hasChannel && isInitialLoading && comicList.isEmpty()) {
        Box(
            modifier = modifier
                .fillMaxSize()
                .background(DiscoveryPageBackground),
            contentAlignment = Alignment.Center
        ) {
            LoadingIndicator()
        }
        return
    }

    // The error view appears only when there is nothing to show. A failure while items are listed
    // leaves the grid in place with errorMessage set.
    if (hasChannel && !isInitialLoading && comicList.isEmpty() && errorMessage != null) {
        DukeEmptyState(
            stringResource(R.string.discovery_load_failed),
            modifier.fillMaxSize(),
            R.mipmap.ic_discovery_empty,
            imageWidth = 200.dp,
            imageHeight = 160.dp,
            subtitle = errorMessage,
            actionText = stringResource(R.string.retry),
            showAction = true,
            onAction = {
                coroutineScope.launch {
                    // forceRemote skips the cache check in loadPage, so a retry always hits the
                    // network.
                    loadPage(1, append = false, isRefresh = false, forceRemote = true)
                }
            }
        )
        return
    }

    // 金刚区（有推荐时）在前，漫画条目在后
    val contentItems = remember(comicList, recommendList) {
        buildList<ContentItem> {
            if (recommendList.isNotEmpty()) add(ContentItem.KingKong)
            for (comic in comicList) {
                add(ContentItem.Comic(comic))
            }
        }
    }

    PullToRefreshBox(
        isRefreshing = isRefreshing,
        onRefresh = {
            if (hasChannel) {
                isRefreshing = true
                coroutineScope.launch {
                    // A refresh keeps the current list on screen until the reply replaces it.
                    // isRefreshing is cleared once loadPage returns, whether it succeeded or
                    // failed.
                    loadPage(1, append = false, isRefresh = true)
                    isRefreshing = false
                }
            }
        },
        modifier = modifier.fillMaxSize()
    ) {
        // The empty state sits inside PullToRefreshBox so the user can still pull to retry an
        // empty channel.
        if (hasChannel && comicList.isEmpty() && errorMessage == null) {
            DukeEmptyState(
                stringResource(R.string.discovery_empty),
                Modifier.fillMaxSize(),
                R.mipmap.ic_discovery_empty,
                imageWidth = 200.dp,
                imageHeight = 160.dp,
                showAction = false
            )
            return@PullToRefreshBox
        }
        // Descendant cards read LocalGridScrolling to learn whether the grid is scrolling.
        CompositionLocalProvider(LocalGridScrolling provides isGridScrolling) {
            LazyVerticalGrid(
                columns = GridCells.Fixed(3),
                modifier = Modifier
                    .fillMaxSize()
                    .background(DiscoveryPageBackground),
                state = gridState,
                contentPadding = PaddingValues(
                    start = HorizontalContentPadding,
                    top = 0.dp,
                    end = HorizontalContentPadding,
                    bottom = 10.dp + bottomIndicatorSpace
                ),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalArrangement = Arrangement.spacedBy(VerticalItemSpacing)
            ) {
                // Keys must be unique within the grid, and Compose throws on duplicates. Comic
                // items use data.id, and the shortcut row uses a fixed string.
                itemsIndexed(
                    items = contentItems,
                    key = { _, item ->
                        when (item) {
                            is ContentItem.KingKong -> "king_kong"
                            is ContentItem.Comic -> item.data.id
                        }
                    },
                    span = { _, item ->
                        when (item) {
                            is ContentItem.KingKong -> GridItemSpan(3)
                            is ContentItem.Comic -> GridItemSpan(1)
                        }
                    }
                ) { _, item ->
                    when (item) {
                        is ContentItem.KingKong -> {
                            // Each shortcut entry gets weight 1f, so all entries split the row
                            // width equally, whatever their count.
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.spacedBy(VerticalItemSpacing)
                            ) {
                                recommendList.forEach { entry ->
                                    DiscoveryKingKongCard(
                                        entry = entry,
                                        modifier = Modifier.weight(1f),
                                        onClick = { openKingKong(entry, onNavigate) }
                                    )
                                }
                            }
                        }
                        is ContentItem.Comic -> {
                            ComicGridItemCard(
                                item = item.data,
                                modifier = Modifier.clickable { onOpenComic(item.data) }
                            )
                        }
                    }
                }

                // The loading footer spans all three columns, so it always sits on its own row
                // below the last comics.
                if (isLoadingMore) {
                    item(key = "discovery_feed_loading_more", span = { GridItemSpan(3) }) {
                        LoadingIndicator(Modifier.fillMaxWidth())
                    }
                }
            }
        }
    }
}

/** 频道为空时使用的示例漫画列表 */
private fun createSampleComics(): List<ComicGridItem> {
    val titles = listOf("洁癖向导与变体哨兵", "星际旅人", "夏日重现", "深夜食堂外传", "风之谷传说")
    val tags = listOf("纯爱 黑白漫", "冒险 彩色", "悬疑", "日常", "奇幻")
    val badges = listOf(
        "爆款" to Brush.horizontalGradient(listOf(Color(0xFFFF6B35), Color(0xFFFF4443))),
        "新作" to Brush.horizontalGradient(listOf(Color(0xFF4CAF50), Color(0xFF2E7D32))),
        null to null
    )
    // Builds 12 items. Badges cycle every three: indices 0, 3, 6, 9 get 爆款, 1, 4, 7, 10 get 新作,
    // and the rest have none. Titles and tags cycle every five. Both id and comicId are distinct
    // across the 12 items.
    return List(12) { index ->
        val badge = badges[index % badges.size]
        ComicGridItem(
            id = "m$index",
            title = titles[index % titles.size],
            categoryLine = tags[index % tags.size],
            tag = badge.first,
            tagBrush = badge.second,
            coverImageUrl = "https://picsum.photos/seed/acme_comic_$index/216/300",
            comicId = "comic_${index % 30}"
        )
    }
}

/**
 * King Kong banner 卡片
 * 宽度: 100%, 高度: 36dp, 图标: 20x20dp, 标题: 14sp
 */
@Composable
internal fun DiscoveryKingKongCard(
    entry: DiscoveryKingKongEntry,
    modifier: Modifier = Modifier,
    onClick: () -> Unit = {},
) {
    // The outer Box fixes the slot height and centres the white chip. The chip's own width follows
    // its content, so only the chip area is clickable.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(36.dp),
        contentAlignment = Alignment.Center
    ) {
        Row(
            modifier = Modifier
                .clip(RoundedCornerShape(8.dp))
                .background(Color.White)
                .clickable(onClick = onClick)
                .padding(horizontal = 9.dp)
                .height(36.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(modifier = Modifier.size(20.dp)) {
                // A trimmed, non-blank categoryDesc is used as the icon URL. Null or blank falls
                // back to the local image resource.
                val iconUrl = entry.categoryDesc?.trim()?.takeIf { it.isNotEmpty() }
                if (iconUrl != null) {
                    CoverAsyncImage(
                        iconUrl,
                        entry.category,
                        Modifier.fillMaxSize(),
                        ContentScale.Fit,
                        shape = CoverShape.Square
                    )
                } else {
                    // 无图标地址时使用本地资源
                    Image(
                        painter = painterResource(entry.image),
                        contentDescription = entry.category,
                        modifier = Modifier.fillMaxSize()
                    )
                }
            }
            Text(
                text = entry.category,
                color = Color(0xFF333333),
                fontSize = 14.sp,
                lineHeight = 14.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
    }
}

/** 点击金刚位：链接为空时不跳转 */
private fun openKingKong(entry: DiscoveryKingKongEntry, onNavigate: (AppJumpRequest) -> Unit) {
    // A null or blank target returns before onNavigate is called. type and id are passed only when
    // non-blank after trimming, otherwise as null.
    val link = entry.target?.trim()?.takeIf { it.isNotEmpty() } ?: return
    onNavigate(
        AppJumpRequest.create(
            entry.type?.trim()?.takeIf { it.isNotEmpty() },
            link,
            entry.category,
            slotCode = entry.id?.trim()?.takeIf { it.isNotEmpty() }
        )
    )
}
