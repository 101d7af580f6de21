/*
 * Renders a reading-history tab that shows HistoryManager items either as a list grouped by date
 * or as a three-column grid, with a media-type filter row above them. BookshelfHistoryTabPage
 * reads the shared item list, paging flags and request counter from HistoryManager. It runs one
 * effect that refreshes or re-syncs the source when its inputs change, and a second effect that
 * asks for the next page once the last item is visible. Tab choice, grid mode and scroll positions
 * are read from and written to UiStateHolder, so they survive leaving and re-entering the page.
 * HistoryGridCell, HistoryListRow, HistorySectionHeader and DramaCoverMarks draw the individual
 * pieces.
 */
package app.drama.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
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
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.fendetra.view.R
import app.ui.components.DukeEmptyState
import app.cover.CoverAsyncImage
import app.account.UserSession
import app.reading.HistoryManager
import app.reading.ComicKey
import app.reading.HistoryListItem
import app.reading.DateGroup
import app.reading.groupByDate
import app.navigation.AppRoutes
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

/**
 * Colors and sizes shared by the cells, rows and headers below.
 */
private val TitleColor = Color(0xFF333333)
private val AddToShelfTextColor = Color(0xFF666666)
private val SubtitleColor = Color(0xFF999999)
private val RedColor = Color(0xFFFF6620)
private val ButtonBackgroundColor = Color(0xFFF5F5F5)
private val HintTextColor = Color(0xFF999999)
/**
 * A list cover is 78 by 104, a 3:4 ratio, while grid cells use a 0.72 aspect ratio, so the two
 * layouts crop covers slightly differently.
 */
private val CoverWidth: Dp = 78.dp
private val CoverHeight: Dp = 104.dp
private val CoverShape = RoundedCornerShape(8.dp)
private val HorizontalPadding: Dp = 16.dp
private val SmallPadding: Dp = 12.dp
private val SpacingSmall: Dp = 10.dp

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BookshelfHistoryTabPage(
    navController: NavController,
    bottomContentPadding: Dp = 0.dp,
    initialShowHistoryGrid: Boolean = false,
    initialMediaTab: ComicKey = ComicKey.BookshelfPage,
    compact: Boolean = true,
    showMarks: Boolean = true
) {
    val context = LocalContext.current
    val isLoggedIn = UserSession.isLoggedIn(context)
    val historyItems = HistoryManager.items
    HistoryManager.pageIndex
    val requestCount = HistoryManager.requestCount
    val hasMore = HistoryManager.hasMore
    var isRefreshing by remember { mutableStateOf(false) }
    var isLoadingMore by remember { mutableStateOf(false) }
    // Only these two combinations have their own UiStateHolder slots. For any other combination
    // both flags are false, so the tab starts at All, grid mode starts off, and tab and
    // grid-scroll changes are not persisted.
    val isBookshelfPage = !initialShowHistoryGrid && initialMediaTab == ComicKey.BookshelfPage
    val isMinePage = initialShowHistoryGrid && initialMediaTab == ComicKey.MinePage

    // The list scroll position is restored from UiStateHolder and written back through
    // onScrollSaved whatever page this is.
    val listState = rememberRetainedLazyListState(
        key = isBookshelfPage,
        initialFirstVisibleItemIndex = UiStateHolder.visibleItemIndex,
        initialFirstVisibleItemScrollOffset = UiStateHolder.offset,
        onScrollSaved = { index, offset ->
            UiStateHolder.visibleItemIndex = index
            UiStateHolder.offset = offset
        }
    )
    // The Mine page keeps its grid position in selectedIndex and height, and the Bookshelf page
    // keeps it in gridIndex and gridOffset. Other pages restore from the Bookshelf slots but never
    // save.
    val gridState = rememberRetainedLazyGridState(
        key = isBookshelfPage || isMinePage,
        initialFirstVisibleItemIndex = if (isMinePage) UiStateHolder.selectedIndex else UiStateHolder.gridIndex,
        initialFirstVisibleItemScrollOffset = if (isMinePage) UiStateHolder.height else UiStateHolder.gridOffset,
        onScrollSaved = { index, offset ->
            if (isMinePage) {
                UiStateHolder.selectedIndex = index
                UiStateHolder.height = offset
            } else if (isBookshelfPage) {
                UiStateHolder.gridIndex = index
                UiStateHolder.gridOffset = offset
            }
        }
    )
    val scope = rememberCoroutineScope()
    // Recomputed from a copy of the items on every composition, and used only by the list layout.
    // The grid shows the same items ungrouped.
    val groups = historyItems.toList().groupByDate()

    var lastRequestCount by remember { mutableIntStateOf(0) }

    // Initial tab per page. Mine restores sortOrder, Bookshelf restores filter, and every other
    // page starts at All.
    var mediaTab by remember {
        mutableStateOf(
            if (isMinePage) UiStateHolder.sortOrder
            else if (isBookshelfPage) UiStateHolder.filter
            else BookshelfMediaTab.All
        )
    }

    var gridMode by remember { mutableStateOf(if (isBookshelfPage) UiStateHolder.isGridMode else false) }
    // History-grid pages always show the grid. On other pages the grid is shown only while the
    // toggle is on.
    val showGrid = initialShowHistoryGrid || gridMode
    // productType is null for All and otherwise comes from productTypeOf(mediaTab). It is also a
    // key of the effect below, so switching tabs restarts that effect.
    val productType = if (mediaTab == BookshelfMediaTab.All) null else productTypeOf(mediaTab)

    LaunchedEffect(
        showMarks,
        compact,
        isLoggedIn,
        requestCount,
        productType
    ) {
        // lastRequestCount starts at 0, so the first run with a nonzero requestCount takes the
        // refresh path. This path also needs both showMarks and compact. A change of productType
        // alone, with the same requestCount, goes to loadHistory instead. refresh() counts itself
        // one request up, so that count is taken as seen and its own bump does not refresh again.
        if (requestCount != lastRequestCount && showMarks && compact) {
            // Worked case: requestCount 3 against 0 refreshes and stores 4. If requestCount later
            // reads 4, the effect reruns, finds the counts equal and takes the else branch.
            lastRequestCount = requestCount + 1
            HistoryManager.selectedId = productType
            // Any exception from refresh is caught and discarded, so a failed refresh does not
            // cancel the effect or crash composition.
            runCatching {
                HistoryManager.refresh()
            }
        } else {
            runCatching {
                // This branch runs on every other restart, including a login change, a productType
                // change, or showMarks or compact being false. It also swallows failures.
                HistoryManager.onSubscriptionChanged(initialMediaTab, compact, showMarks, productType)
            }
        }
    }

    // Guards against overlapping loads and against loading during a pull-to-refresh. hasMore is
    // the value read in this composition. isLoadingMore drives the footer and, as an effect key,
    // restarts the scroll watcher below.
    fun loadMore() {
        if (hasMore && !isLoadingMore && !isRefreshing) {
            isLoadingMore = true
            scope.launch {
                HistoryManager.loadMoreComics()
                isLoadingMore = false
            }
        }
    }

    // Because isLoadingMore and hasMore are keys, the collector restarts when a page finishes
    // loading. The new collector emits the current pair again even if it has not changed. So if
    // the end is still on screen and hasMore is true, the next page is requested without any
    // further scrolling.
    LaunchedEffect(
        showGrid,
        listState,
        gridState,
        historyItems.size,
        hasMore,
        isLoadingMore,
        isRefreshing
    ) {
        // Emits (last visible index, item count) and loads the next page once the end is reached.
        if (showGrid) {
            snapshotFlow {
                // With nothing laid out yet the index is -1, which maps to 0. The index is clamped
                // to size - 1 so the full-width footer cannot push it past the items. Example:
                // with 10 items and the footer at index 10 visible, min(10, 9) = 9, and 9 >= 9
                // triggers a load.
                val lastVisible = gridState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: -1
                val size = historyItems.size
                (if (lastVisible >= 0 && size != 0) minOf(lastVisible, size - 1) else 0) to size
            }.distinctUntilChanged().collect { (lastIndex, total) ->
                if (total > 0 && lastIndex >= total - 1) loadMore()
            }
        } else {
            snapshotFlow {
                val layoutInfo = listState.layoutInfo
                val lastVisible = layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: -1
                // In the list, totalItemsCount also counts section headers and the footer. For
                // example, two date groups of three items give 8 entries, and a load fires when
                // index 7 is visible.
                lastVisible to layoutInfo.totalItemsCount
            }.distinctUntilChanged().collect { (lastIndex, total) ->
                if (total > 0 && lastIndex >= total - 1) loadMore()
            }
        }
    }

    fun selectMediaTab(tab: BookshelfMediaTab) {
        // Reselecting the current tab does nothing, so it neither scrolls nor restarts the sync
        // effect.
        if (tab == mediaTab) return
        mediaTab = tab
        if (isMinePage) {
            UiStateHolder.sortOrder = tab
        } else if (isBookshelfPage) {
            UiStateHolder.filter = tab
        }
        // Jumps whichever layout is showing back to the first item, so the new filter's results
        // start at the top.
        scope.launch {
            if (showGrid) {
                gridState.scrollToItem(0)
            } else {
                listState.scrollToItem(0)
            }
        }
    }

    Column(
        modifier = Modifier.fillMaxSize()
    ) {
        // History-grid pages get only the tab row. Other pages also get a text toggle that
        // switches between list and grid.
        if (initialShowHistoryGrid) {
            BookshelfMediaTabRow(
                selectedTab = mediaTab,
                onTabSelected = ::selectMediaTab,
                modifier = Modifier.padding(
                    start = 12.dp,
                    top = 4.dp,
                    end = 12.dp,
                    bottom = 8.dp
                )
            )
        } else {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 5.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                BookshelfMediaTabRow(
                    selectedTab = mediaTab,
                    onTabSelected = ::selectMediaTab,
                    modifier = Modifier.padding(
                        start = 16.dp,
                        end = 16.dp,
                        bottom = 4.dp
                    )
                )
                // Takes all leftover width so the toggle sits at the right edge.
                Spacer(modifier = Modifier.weight(1f))
                Text(
                    text = if (gridMode) "宫格" else "列表",
                    fontSize = 14.sp,
                    color = TitleColor,
                    maxLines = 1,
                    modifier = Modifier
                        .padding(end = 16.dp)
                        .clickable {
                            gridMode = !gridMode
                            // The new mode is saved on every page. It is read back only on the
                            // Bookshelf page, as set up above.
                            UiStateHolder.isGridMode = gridMode
                        }
                )
            }
        }
        // A pull only shows the indicator for 160 ms and does not call HistoryManager. While the
        // indicator is showing, loadMore refuses to run.
        PullToRefreshBox(
            isRefreshing = isRefreshing,
            onRefresh = {
                isRefreshing = true
                scope.launch {
                    delay(160)
                    isRefreshing = false
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
        ) {
            // An empty item list always shows the empty state, even while a load is in progress.
            if (historyItems.isEmpty()) {
                Box(modifier = Modifier.fillMaxSize()) {
                    DukeEmptyState(
                        message = "暂无相关内容",
                        modifier = Modifier
                            .fillMaxWidth()
                            .wrapContentHeight()
                            .align(Alignment.Center),
                        iconRes = R.mipmap.E0,
                        imageWidth = 200.dp,
                        imageHeight = 160.dp,
                        showAction = false,
                    )
                }
            } else if (showGrid) {
                // History-grid pages use 12 dp side padding and other pages use 16 dp.
                val horizontalPadding = if (initialShowHistoryGrid) SmallPadding else HorizontalPadding
                LazyVerticalGrid(
                    columns = GridCells.Fixed(3),
                    modifier = Modifier.fillMaxSize(),
                    state = gridState,
                    contentPadding = PaddingValues(
                        start = horizontalPadding,
                        top = 4.dp,
                        end = horizontalPadding,
                        bottom = 8.dp + bottomContentPadding
                    ),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                    horizontalArrangement = Arrangement.spacedBy(SpacingSmall)
                ) {
                    // Keys must be unique across the grid. Item ids are used for items, and the
                    // footer uses its own string key, so a repeated id would fail at layout time.
                    items(
                        items = historyItems,
                        key = { it.id },
                        contentType = { null }
                    ) { item ->
                        HistoryGridCell(
                            item = item,
                            onOpenDetail = {
                                navController.navigate(AppRoutes.comicDetailPath(item.comicId))
                            }
                        )
                    }
                    // The footer spans all three columns so it sits on its own row under the last
                    // cell.
                    if (isLoadingMore && hasMore) {
                        items(
                            items = listOf("footer"),
                            key = { "loading_footer" },
                            span = { GridItemSpan(3) }
                        ) {
                            Text(
                                text = "加载中...",
                                fontSize = 14.sp,
                                color = SubtitleColor,
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(16.dp),
                                textAlign = TextAlign.Center
                            )
                        }
                    }
                }
            } else {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    state = listState,
                    contentPadding = PaddingValues(
                        bottom = 8.dp + bottomContentPadding
                    )
                ) {
                    // Each group adds one header followed by its items. Header keys are built from
                    // the group name and item keys come from ids, so a group name repeated in
                    // groups would collide.
                    groups.forEachIndexed { gIndex, (group, dateItems) ->
                        item(key = "hdr_${group.name}") {
                            HistorySectionHeader(
                                group = group,
                                isRecent = gIndex == 0
                            )
                        }
                        items(
                            items = dateItems,
                            key = { it.id },
                            contentType = { null }
                        ) { item ->
                            HistoryListRow(
                                item = item,
                                onOpenDetail = {
                                    navController.navigate(AppRoutes.comicDetailPath(item.comicId))
                                }
                            )
                        }
                    }
                    if (isLoadingMore && hasMore) {
                        item(key = "loading_footer") {
                            Text(
                                text = "加载中...",
                                fontSize = 14.sp,
                                color = SubtitleColor,
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(16.dp),
                                textAlign = TextAlign.Center
                            )
                        }
                    }
                }
            }
        }
    }

}

/**
 * Draws one grid cell: a cover cropped to a 0.72 width-to-height ratio (a 100 dp wide cell gives a
 * 139 dp cover), then a title and last-seen line, each cut to one line with an ellipsis. The whole
 * column fills the cell and opens the detail page on tap. Items with productType 2 get the badge
 * overlay, and the grey background shows behind the cover area.
 */
@Composable
internal fun HistoryGridCell(
    item: HistoryListItem,
    onOpenDetail: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight()
            .clickable(onClick = onOpenDetail),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(0.72f)
                .clip(RoundedCornerShape(8.dp))
                .background(Color(0xFFE8E8E8))
        ) {
            CoverAsyncImage(
                model = item.coverImageUrl,
                contentDescription = item.title,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
            when (item.productType) {
                2 -> DramaCoverMarks(vipVisible = false)
                else -> {}
            }
        }
        Spacer(modifier = Modifier.height(6.dp))
        Text(
            text = item.title,
            fontSize = 14.sp,
            color = TitleColor,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            lineHeight = 18.sp
        )
        Text(
            text = item.lastSeenLine,
            fontSize = 12.sp,
            color = SubtitleColor,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            lineHeight = 14.sp
        )
    }
}

/**
 * Draws one list row: a fixed 78 by 104 cover, then title, last-seen and update lines. The update
 * line is pushed to the bottom of a column as tall as the cover. A trailing pill button sits at
 * the end. The row and the continue button both call onOpenDetail. The add button, shown when the
 * item is not on the shelf, either hands off to onAddClick for a logged-out user or starts
 * AddBookCoroutine.
 */
@Composable
fun HistoryListRow(
    item: HistoryListItem,
    onOpenDetail: () -> Unit,
    onAddClick: (() -> Unit) = {}
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Keyed on item.id so a row reused for a different item starts with adding off. The state
    // object itself, not its value, is passed to AddBookCoroutine, which lets the coroutine write
    // it.
    val addingState = remember(item.id) { mutableStateOf(false) }
    var isAdding by addingState

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onOpenDetail)
            .padding(horizontal = HorizontalPadding, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Row(
            modifier = Modifier.weight(1f),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                modifier = Modifier
                    .width(CoverWidth)
                    .height(CoverHeight)
                    .clip(CoverShape)
                    .background(Color(0xFFE8E8E8))
            ) {
                CoverAsyncImage(
                    model = item.coverImageUrl,
                    contentDescription = item.title,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
                when (item.productType) {
                    2 -> DramaCoverMarks(vipVisible = false)
                    else -> {}
                }
            }
            Spacer(modifier = Modifier.width(12.dp))
            Column(
                modifier = Modifier
                    .weight(1f)
                    .height(CoverHeight),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = item.title,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium,
                    color = TitleColor,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                Spacer(modifier = Modifier.height(6.dp))
                Text(
                    text = item.lastSeenLine,
                    fontSize = 12.sp,
                    color = SubtitleColor,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                Spacer(modifier = Modifier.weight(1f))
                Text(
                    text = item.updateLine,
                    fontSize = 12.sp,
                    color = SubtitleColor,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
        Spacer(modifier = Modifier.width(8.dp))
        // A height of 28 dp with a 14 dp corner radius gives the buttons fully round ends. Width
        // follows the text plus 12 dp padding on each side.
        val buttonModifier = Modifier
            .height(28.dp)
            .wrapContentWidth()
            .clip(RoundedCornerShape(14.dp))
        if (item.isInBookshelf) {
            Box(
                modifier = buttonModifier
                    .background(RedColor)
                    .clickable(onClick = onOpenDetail)
                    .padding(horizontal = 12.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = "继续阅读",
                    fontSize = 12.sp,
                    color = Color.White
                )
            }
        } else {
            Box(
                modifier = buttonModifier
                    .background(ButtonBackgroundColor)
                    .clickable(enabled = !isAdding) {
                        // A logged-out user only triggers onAddClick, which does nothing by
                        // default, and isAdding is never set.
                        if (!UserSession.isLoggedIn(context)) {
                            onAddClick()
                            return@clickable
                        }
                        isAdding = true
                        scope.launch(block = AddBookCoroutine(item, context, addingState))
                    }
                    .padding(horizontal = 12.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = "加入书架",
                    fontSize = 12.sp,
                    color = AddToShelfTextColor
                )
            }
        }
    }
}

/**
 * Maps each DateGroup to its label. The when must stay exhaustive, so adding a DateGroup value
 * requires a branch here. The white background keeps the header opaque over the list, and the hint
 * text is placed at the far end only for the first section.
 */
@Composable
fun HistorySectionHeader(
    group: DateGroup,
    isRecent: Boolean
) {
    val label = when (group) {
        DateGroup.Today -> "今天"
        DateGroup.Yesterday -> "昨天"
        DateGroup.Earlier -> "更早"
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White)
            .padding(horizontal = HorizontalPadding, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Text(
            text = label,
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
            color = TitleColor
        )
        if (isRecent) {
            Text(
                text = "仅显示近一个月的浏览记录",
                fontSize = 12.sp,
                color = HintTextColor
            )
        }
    }
}

/**
 * Declared on BoxScope so the badge and optional image can align within the caller's cover Box.
 * Both calls in this file pass vipVisible = false, so only the top-end badge is drawn there.
 * Modifier order matters: the first padding offsets the badge from the corner, then clip and
 * background shape it, and the inner padding spaces the text. includeFontPadding = false removes
 * the extra font padding so the 10 sp badge stays tight around its text.
 */
@Composable
fun BoxScope.DramaCoverMarks(
    padding: Dp = 6.dp,
    vipVisible: Boolean = true
) {
    if (vipVisible) {
        Image(
            painter = painterResource(id = R.mipmap.a),
            contentDescription = null,
            modifier = Modifier.align(Alignment.Center)
        )
    }
    Text(
        text = "漫剧",
        color = Color.White,
        fontSize = 10.sp,
        style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false)),
        modifier = Modifier
            .align(Alignment.TopEnd)
            .padding(padding)
            .clip(RoundedCornerShape(2.dp))
            .background(Color(0x4D000000))
            .padding(horizontal = 4.dp, vertical = 2.dp)
    )

}
