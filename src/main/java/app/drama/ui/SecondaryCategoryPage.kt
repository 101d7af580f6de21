/*
 * Shows one category group as a tag filter, status and sort chips, and a three-column grid of
 * works that loads more pages as the user scrolls. Tag names come from TagCache, or from
 * ComicCatalog entries when nothing is cached. The selected tag, status filter and sort order
 * resolve to a categoryId and key every piece of list state, so any change starts a fresh
 * first-page load in a LaunchedEffect. A scroll watcher calls loadMore, and pull-to-refresh calls
 * refresh. The tag area uses a zero-height measuring layout to detect more than two lines, then
 * picks a collapsed, expanded or plain flow. In inspection (preview) mode, ComicCatalog.pageComics
 * with short delays stands in for the network service.
 */
package app.drama.ui

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.FlowRowOverflow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.wrapContentWidth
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
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import api.ApiCalls
import api.ServiceLocator
import app.catalog.toListItemModel
import app.comic.ComicCatalog
import app.comic.TagCache
import app.cover.CoverAsyncImage
import app.reader.ComicGridItem
import app.model.FilterMapper
import app.model.FilterType
import app.model.SortType
import app.navigation.AppRoutes
import app.navigation.DramaNavigator
import app.ui.components.DukeEmptyState
import app.ui.components.LoadingIndicator
import app.ui.components.NavBarInset
import app.ui.components.SystemBarColors
import com.fendetra.view.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import model.Tag

/**
 * Accent marks the selected tag chip's text and underline. Title and unselected greys tell
 * selected status and sort chips from the others.
 */
private val colorWhite = Color.White
private val pageBackground = Color(0xFFF5F5F5)
private val accentColor = Color(0xFFFF7700)
private val titleColor = Color(0xFF333333)
private val unselectedColor = Color(0xFF666666)
private val dividerColor = Color(0xFFEEEEEE)

// 页面边距
private val edgePadding = 18.dp
// 流式标签水平间距
private val flowSpacingHorizontal = 14.dp
// 流式标签垂直间距
private val flowSpacingVertical = 8.dp
// 展开/收起图标尺寸
internal val expandIconSize = 14.dp

// 网格左右内边距
private val pagePadding = 16.dp
// 网格列间距的一半
private val gridHalfSpacing = 5.dp
// 网格列间距
private val gridSpacing = gridHalfSpacing + gridHalfSpacing

// ==================== 标签组件 ====================

@Composable
private fun SecondaryCategoryTagChip(
    text: String,
    isSelected: Boolean,
    onClick: () -> Unit
) {
    // Renders one tag as single-line, non-wrapping text. Because clickable is the outermost
    // modifier, the whole padded area takes taps. drawBehind sits inside both paddings, so its
    // size is the text's own box, and the underline is painted across the bottom 2dp of that box,
    // behind the glyphs.
    Text(
        text = text,
        modifier = Modifier
            .clickable(onClick = onClick)
            .wrapContentWidth()
            .padding(vertical = 2.dp)
            .padding(bottom = 5.dp)
            .drawBehind {
                // Only the selected chip draws the underline. At density 2 with a 40px-tall text
                // box, the rectangle spans y 36..40 across the full width, with 2px corners.
                if (isSelected) {
                    val underlineHeight = 2.dp.toPx()
                    drawRoundRect(
                        color = accentColor,
                        topLeft = Offset(0f, size.height - underlineHeight),
                        size = Size(size.width, underlineHeight),
                        cornerRadius = CornerRadius(1.dp.toPx(), 1.dp.toPx())
                    )
                }
            },
        color = if (isSelected) accentColor else unselectedColor,
        fontSize = 14.sp,
        fontWeight = if (isSelected) FontWeight.Medium else FontWeight.Normal,
        overflow = TextOverflow.Ellipsis,
        softWrap = false,
        maxLines = 1
    )
}

/**
 * 收起时的自适应流式布局：
 * 在两行内尽量多放标签，末尾放展开图标；选中的标签被截掉时回调 onDecideMode。
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun SecondaryCategoryCollapsedAdaptiveFlow(
    tags: List<String>,
    selectedTag: String,
    onTagClick: (String) -> Unit,
    onExpand: () -> Unit,
    onDecideMode: () -> Unit = {},
    modifier: Modifier = Modifier
) {
    // The main-looper handler posts onDecideMode so that the parent's state change runs after this
    // measure pass instead of inside it.
    val handler = remember { Handler(Looper.getMainLooper()) }
    // The posted runnable reads this holder when it runs, so it always calls the latest
    // onDecideMode lambda, even if the caller passed a new one.
    val onDecideState = rememberUpdatedState(onDecideMode)
    val spacingPx = with(LocalDensity.current) { flowSpacingHorizontal.roundToPx() }
    // With no bounds, each chip is measured at its natural width. The container width then only
    // matters in findFlowCollapseIndex.
    val measureConstraints = Constraints(0, Int.MAX_VALUE, 0, Int.MAX_VALUE)

    // Measurement happens in two stages. Each chip and the icon are subcomposed and measured alone
    // to get their widths, then the real FlowRow is composed with only the tags that fit.
    SubcomposeLayout(modifier = modifier.fillMaxWidth()) { constraints ->
        val containerW = constraints.maxWidth
        // A zero-width container has nothing to lay out. Returning early also keeps
        // findFlowCollapseIndex from running against a width of 0.
        if (containerW <= 0) return@SubcomposeLayout layout(0, 0) {}

        // Each chip gets its own slot id, "w-$idx", so measurements stay distinct per index. These
        // copies are measured but never placed; only their widths are used.
        val tagWidths = tags.mapIndexed { idx, _ ->
            subcompose("w-$idx") {
                SecondaryCategoryTagChip(
                    text = tags[idx],
                    isSelected = tags[idx] == selectedTag,
                    onClick = { onTagClick(tags[idx]) }
                )
            }.first().measure(measureConstraints).width
        }
        // The icon is measured with the same padding and size as the visible expand icon, so the
        // width budget matches what the flow will actually draw.
        val iconWidth = subcompose("w-icon") {
            Image(
                painter = painterResource(R.mipmap.o),
                contentDescription = "展开",
                modifier = Modifier
                    .padding(start = 2.dp, bottom = 2.dp)
                    .size(expandIconSize)
            )
        }.first().measure(measureConstraints).width

        // collapseAt is how many leading tags, plus the icon, fit in two lines. For example, with
        // six tags where only the first four and the icon fit, it is 4.
        val collapseAt = findFlowCollapseIndex(tagWidths, iconWidth, spacingPx, containerW)
        // The callback fires only when the selected tag is in the list but falls past the cut. The
        // page then expands, so the selection stays visible. A selected tag that is not in the
        // list triggers nothing.
        if (tags.contains(selectedTag) && !tags.take(collapseAt).contains(selectedTag)) {
            handler.post { onDecideState.value() }
        }

        // maxLines = 2 with Clip still applies here, as a bound on the composed flow. The flow is
        // measured against the real parent constraints.
        val placeable = subcompose("flow") {
            FlowRow(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(flowSpacingHorizontal),
                verticalArrangement = Arrangement.spacedBy(flowSpacingVertical),
                maxLines = 2,
                overflow = FlowRowOverflow.Clip
            ) {
                // Only the tags that fit are emitted, and the expand icon always comes last.
                tags.take(collapseAt).forEach { tag ->
                    SecondaryCategoryTagChip(
                        text = tag,
                        isSelected = selectedTag == tag,
                        onClick = { onTagClick(tag) }
                    )
                }
                Image(
                    painter = painterResource(R.mipmap.o),
                    contentDescription = "展开",
                    modifier = Modifier
                        .align(Alignment.CenterVertically)
                        .padding(start = 2.dp, bottom = 2.dp)
                        .size(expandIconSize)
                        .clickable(onClick = onExpand)
                )
            }
        }.first().measure(constraints)
        // The layout takes exactly the flow's measured size.
        layout(placeable.width, placeable.height) { placeable.placeRelative(0, 0) }
    }
}

/**
 * 只做测量、不占高度：比较最多两行时与全部平铺时的高度，
 * 通过 onExceeded 告知标签是否超过两行。
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun SecondaryTagsOverflowMeasure(
    tags: List<String>,
    selectedTag: String,
    modifier: Modifier = Modifier,
    onExceeded: (Boolean) -> Unit
) {
    // Handler and updated-state holder serve the same purpose as in the collapsed flow: the result
    // is delivered after measuring, to the latest callback.
    val handler = remember { Handler(Looper.getMainLooper()) }
    val onExceededState = rememberUpdatedState(onExceeded)
    // Both keys stay the same across recompositions, so the policy is built once. It reaches a new
    // onExceeded only through the state holder.
    val measurePolicy = remember(handler, onExceededState) {
        object : MeasurePolicy {
            override fun MeasureScope.measure(
                measurables: List<Measurable>,
                constraints: Constraints
            ): MeasureResult {
                // Width is capped by the parent and height is unbounded, so the uncapped flow
                // reports its full height.
                val unbounded = Constraints(0, constraints.maxWidth, 0, Int.MAX_VALUE)
                // measurables[0] is the flow capped at two lines and measurables[1] is the
                // uncapped one. The order of the content lambda must stay the same.
                val twoLineHeight = measurables[0].measure(unbounded).height
                // The 1px slack absorbs rounding. A two-line height of 60 against a full height of
                // 61 is not overflow; a full height of 90 is.
                val isOverflow = measurables[1].measure(unbounded).height > twoLineHeight + 1
                // A result is posted on every measure pass. The page stores it in tagsOverflow.
                handler.post { onExceededState.value(isOverflow) }
                // The layout reports full width but zero height and places neither flow, so it
                // takes no visible space in the tag Box.
                return layout(constraints.maxWidth, 0) {}
            }
        }
    }
    // The chips use no-op clicks because they are never placed or shown.
    Layout(
        content = {
            FlowRow(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(flowSpacingHorizontal),
                verticalArrangement = Arrangement.spacedBy(flowSpacingVertical),
                maxLines = 2,
                overflow = FlowRowOverflow.Clip
            ) { tags.forEach { tag -> SecondaryCategoryTagChip(text = tag, isSelected = tag == selectedTag, onClick = {}) } }

            FlowRow(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(flowSpacingHorizontal),
                verticalArrangement = Arrangement.spacedBy(flowSpacingVertical),
                maxLines = 500,
                overflow = FlowRowOverflow.Visible
            ) { tags.forEach { tag -> SecondaryCategoryTagChip(text = tag, isSelected = tag == selectedTag, onClick = {}) } }
        },
        modifier = modifier.fillMaxWidth(),
        measurePolicy = measurePolicy
    )
}

// ==================== 筛选排序标签组件 ====================

@Composable
private fun StatusSortChip(text: String, isSelected: Boolean, onClick: () -> Unit) {
    // A selected chip uses the darker title colour and bold weight. lineHeight equals fontSize,
    // which keeps the rows compact.
    Text(
        text = text,
        modifier = Modifier.clickable(onClick = onClick),
        color = if (isSelected) titleColor else unselectedColor,
        fontSize = 14.sp,
        fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
        lineHeight = 14.sp
    )
}

// ==================== 卡片组件 ====================

@Composable
private fun SecondaryCategoryComicCard(item: ComicGridItem, modifier: Modifier = Modifier) {
    // A card is a cover box in a 0.72 width-to-height ratio, then the title and category line.
    Column(
        modifier = modifier.fillMaxWidth().fillMaxHeight(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The grey background shows behind the cover image, whether it is loading or absent.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(0.72f)
                .clip(RoundedCornerShape(4.dp))
                .background(Color(0xFFE8E8E8)),
            contentAlignment = Alignment.TopStart
        ) {
            CoverAsyncImage(
                model = item.coverImageUrl,
                contentDescription = item.title,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        }
        Spacer(modifier = Modifier.height(6.dp))
        // The title is cut to 8 characters plus "…" first. TextOverflow then ellipsizes again if
        // it still does not fit the column.
        Text(
            text = ellipsize(item.title, 8),
            color = Color(0xFF111111),
            fontSize = 14.sp,
            maxLines = 1,
            fontWeight = FontWeight.Normal,
            lineHeight = 18.sp,
            overflow = TextOverflow.Ellipsis
        )
        Text(
            text = item.categoryLine,
            color = Color(0xFF999999),
            fontSize = 12.sp,
            maxLines = 1,
            lineHeight = 14.sp,
            overflow = TextOverflow.Ellipsis
        )
    }
}

// ==================== 页面 ====================

@OptIn(ExperimentalLayoutApi::class, ExperimentalMaterial3Api::class)
@Composable
fun SecondaryCategoryPage(
    navController: NavController,
    groupCategoryId: String,
    groupTitle: String,
    selectedTagId: String,
    selectedTagName: String
) {
    // The page holds all list and tag state locally. The three keyed LaunchedEffects and
    // loadMore/refresh are the only writers to the list state.
    SystemBarColors(colorWhite, true)

    val previewMode = LocalInspectionMode.current
    val context = LocalContext.current

    val coroutineScope = rememberCoroutineScope()

    // ── 标签：优先用缓存，无缓存时用本地占位 ──
    val cachedTags = remember(groupCategoryId) { TagCache.getCached(groupCategoryId) }
    // The fallback drops the first catalog entry and numbers the rest. For group "7" with labels
    // ["x","A","B"], it builds Tag("7_0","A") and Tag("7_1","B").
    val current = remember(groupCategoryId, cachedTags) {
        cachedTags
            ?: ComicCatalog.getTags(groupCategoryId).drop(1).mapIndexed { i, label -> Tag("${groupCategoryId}_$i", label) }
    }
    // availableTags holds tag names and is never reassigned. It is rebuilt only when the group or
    // the base tag list changes.
    val availableTags by remember(groupCategoryId, current) { mutableStateOf(TagCache.prependAll(current)) }

    // ── 筛选 ──
    val initialTagName = remember(groupCategoryId, availableTags, selectedTagName) {
        // The trimmed navigation name is used only when it matches an available name exactly. For
        // example, " A " becomes "A" if "A" exists; otherwise the selection falls back to "全部".
        selectedTagName.trim().takeIf { it in availableTags } ?: "全部"
    }
    // Tags start collapsed again whenever the group or the initial tag changes. tagsOverflow is
    // not keyed because the measuring layout rewrites it on every pass.
    var tagsShown by remember(groupCategoryId, initialTagName) { mutableStateOf(false) }
    var tagsOverflow by remember { mutableStateOf(false) }
    // Keying on initialTagName resets the selection when new navigation arguments arrive.
    var selectedTag by remember(groupCategoryId, initialTagName) { mutableStateOf(initialTagName) }

    // ── 过滤 + 分页 ──
    var currentFilter by remember(groupCategoryId) { mutableStateOf(FilterType.All) }
    var sortOrder by remember(groupCategoryId) { mutableStateOf(SortType.Popularity) }
    // tagKey feeds only the preview paging. The network requests use categoryId.
    val tagKey = remember(groupCategoryId, current, selectedTag) {
        TagCache.resolveTagKey(groupCategoryId, current, selectedTag)
    }
    val categoryId = remember(groupCategoryId, current, selectedTag) {
        TagCache.resolveCategoryId(groupCategoryId, current, selectedTag)
    }
    // Every list field is keyed on the query inputs. Changing the tag, filter or sort therefore
    // yields empty state at once, on recomposition, before the load effect even starts.
    var items by remember(categoryId, selectedTag, currentFilter, sortOrder) { mutableStateOf<List<ComicGridItem>>(emptyList()) }
    var totalCount by remember(categoryId, selectedTag, currentFilter, sortOrder) { mutableLongStateOf(0L) }
    var currentPage by remember(categoryId, selectedTag, currentFilter, sortOrder) { mutableIntStateOf(0) }
    var errorMessage by remember(categoryId, selectedTag, currentFilter, sortOrder) { mutableStateOf<String?>(null) }
    // loading is not keyed: it is the pull-to-refresh indicator and outlives query changes.
    var loading by remember { mutableStateOf(false) }
    // 分页加载中，避免重复请求下一页
    var loadingMore by remember { mutableStateOf(false) }
    // Outside preview this starts true, which shows the full-screen spinner and blocks loadMore
    // until the first page has landed.
    var initialLoading by remember(categoryId, selectedTag, currentFilter, sortOrder, previewMode) { mutableStateOf(!previewMode) }

    // For example, a total of 40 with 30 items gives true. 40 items out of 40, or an empty list,
    // gives false.
    val hasMore = remember(items.size, totalCount) {
        items.isNotEmpty() && totalCount > 0L && items.size < totalCount
    }

    // ── 滚动状态 ──
    val gridState = rememberLazyGridState()
    val bottomPadding = NavBarInset.height()

    // 请求一页作品并写入列表状态；append 为 true 时追加到已有列表
    suspend fun loadPage(page: Int, append: Boolean) {
        // This requests one page of 15 works for the current category, filter and sort, and
        // destructures the result into works and a total. Any exception propagates to the caller's
        // runCatching.
        val (works, total) = ApiCalls.callForNullable {
            ServiceLocator.getDeviceService().fetchComicList(
                categoryId = categoryId,
                filterValue = FilterMapper.toFilterId(currentFilter),
                sortKey = FilterMapper.toSortKey(sortOrder),
                page = page,
                pageSize = 15
            )
        }
        val pageItems = works.map { it.toListItemModel(2) }
        var resolvedTotal = total.toLong()
        // When the server reports no positive total, an empty page gives 0 and otherwise the
        // page's own size. A total of 0 with 15 items gives 15, so hasMore becomes false and
        // paging stops.
        if (resolvedTotal <= 0L) {
            resolvedTotal = if (pageItems.isEmpty()) 0L else pageItems.size.toLong().coerceAtLeast(resolvedTotal)
        }
        totalCount = resolvedTotal
        // currentPage moves only after a success. A failed loadMore therefore retries the same
        // page number next time.
        items = if (append) items + pageItems else pageItems
        currentPage = page
        errorMessage = null
    }

    // loadMore runs only when hasMore is true and no load is in flight. loadingMore is set before
    // launching, so repeated scroll events cannot start a second request.
    fun loadMore() {
        // The preview path pages through ComicCatalog from a 0-based currentPage. Setting the
        // total to size+1 while hasNext holds keeps hasMore true.
        if (previewMode) {
            if (hasMore && !loadingMore && !loading) {
                loadingMore = true
                coroutineScope.launch {
                    delay(350L)
                    val (more, hasNext) = ComicCatalog.pageComics(tagKey, selectedTag, currentFilter, sortOrder, currentPage)
                    items = items + more
                    totalCount = if (hasNext) items.size + 1L else items.size.toLong()
                    currentPage++
                    loadingMore = false
                }
            }
        } else if (hasMore && !loadingMore && !loading && !initialLoading) {
            // Network pages are 1-based: the first load requests page 1, so the next page is
            // currentPage + 1.
            val nextPage = currentPage + 1
            loadingMore = true
            coroutineScope.launch {
                // A failed next-page load shows a short message. The shown items stay, and
                // loadingMore is cleared so scrolling can try again.
                runCatching { loadPage(nextPage, true) }
                    .onFailure {
                        // 加载失败时保留已显示的作品
                        Toast.makeText(context, ApiCalls.errorMessage(it), Toast.LENGTH_SHORT).show()
                    }
                // The flag is cleared on success and on failure alike, so the next scroll to the
                // end can try again.
                loadingMore = false
            }
        }
    }

    // The preview refresh reloads catalog page 0 after a 450ms delay and sets currentPage to 1, so
    // the next loadMore asks for catalog page 1.
    fun refresh() {
        if (previewMode) {
            loading = true
            coroutineScope.launch {
                delay(450L)
                val (firstPage, hasNext) = ComicCatalog.pageComics(tagKey, selectedTag, currentFilter, sortOrder, 0)
                items = firstPage
                totalCount = if (hasNext) firstPage.size + 1L else firstPage.size.toLong()
                currentPage = 1
                errorMessage = null
                loading = false
            }
            return
        }
        // A failed network refresh clears the list, so the error state with its retry action is
        // shown. Both flags are cleared afterwards, and the initial spinner ends even if this
        // refresh raced the first load.
        loading = true
        coroutineScope.launch {
            runCatching { loadPage(1, false) }
                .onFailure {
                    errorMessage = ApiCalls.errorMessage(it)
                    items = emptyList()
                    totalCount = 0L
                    currentPage = 0
                }
            loading = false
            initialLoading = false
        }
    }

    // ── 分类或筛选变化时列表回到顶部 ──
    LaunchedEffect(categoryId, currentFilter, sortOrder) { gridState.scrollToItem(0) }

    // ── 初始加载 ──
    LaunchedEffect(categoryId, selectedTag, currentFilter, sortOrder, previewMode) {
        // The effect restarts, cancelling the previous run, whenever a query key changes. In
        // preview it fills the first page synchronously from ComicCatalog.
        if (previewMode) {
            val (previewItems, hasNext) = ComicCatalog.pageComics(tagKey, selectedTag, currentFilter, sortOrder, 0)
            items = previewItems
            totalCount = if (hasNext) previewItems.size + 1L else previewItems.size.toLong()
            currentPage = 1
            errorMessage = null
            initialLoading = false
            return@LaunchedEffect
        }
        // The list is reset before the request. With items empty and initialLoading true, the
        // full-screen spinner shows instead of stale results.
        errorMessage = null
        currentPage = 0
        initialLoading = true
        // 清空当前列表
        items = emptyList()
        totalCount = 0L
        // On failure errorMessage is set, and the UI shows the error state instead of an empty
        // list.
        runCatching { loadPage(1, false) }
            .onFailure {
                errorMessage = ApiCalls.errorMessage(it)
                items = emptyList()
                totalCount = 0L
            }
        initialLoading = false
    }

    // ── 滚动到列表末尾时加载下一页 ──
    LaunchedEffect(gridState, items.size, hasMore, previewMode) {
        // This emits the index of the last visible grid item, or -1 before layout, and calls
        // loadMore once that index reaches the last work. With 30 items, index 29 triggers it.
        // Keying on items.size and hasMore restarts the collector with fresh values after each
        // page.
        snapshotFlow { gridState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: -1 }
            .distinctUntilChanged()
            .collect { lastVisibleIndex ->
                if (lastVisibleIndex >= 0 && lastVisibleIndex >= items.size - 1) {
                    loadMore()
                }
            }
    }

    // The filters stay fixed in the top Column, and only the refresh box below, which takes the
    // remaining height, scrolls.
    Column(modifier = Modifier.fillMaxSize().background(colorWhite).statusBarsPadding()) {
        Column(modifier = Modifier.fillMaxWidth().background(colorWhite)) {
            // A blank group title falls back to "分类". Search navigates to the "search" route as
            // single-top, so repeated taps do not stack copies.
            SecondaryCategoryTopBar(
                title = groupTitle.ifBlank { "分类" },
                onBack = { navController.popBackStack() },
                onSearch = { navController.navigate("search") { launchSingleTop = true } }
            )

            FilterSectionDivider()

            // ── 分类标签区：超过两行且未展开时收起并显示展开图标，展开后末尾显示收起图标 ──
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = edgePadding)
                    .padding(top = 10.dp, bottom = 12.dp)
            ) {
                // The measurer shares the Box with the visible flow, but its zero height keeps it
                // from pushing the tags down.
                SecondaryTagsOverflowMeasure(
                    tags = availableTags,
                    selectedTag = selectedTag,
                    modifier = Modifier.fillMaxWidth(),
                    onExceeded = { tagsOverflow = it }
                )
                // canCollapse includes tagsShown, so the collapse icon below appears exactly when
                // the tags are expanded.
                val canCollapse = tagsOverflow || tagsShown
                // There are three states. Overflowing and collapsed shows the adaptive flow with
                // an expand icon. Expanded shows the full flow with a collapse icon. Not
                // overflowing shows a plain flow with no icon.
                if (tagsOverflow && !tagsShown) {
                    SecondaryCategoryCollapsedAdaptiveFlow(
                        tags = availableTags,
                        selectedTag = selectedTag,
                        onTagClick = { selectedTag = it },
                        onExpand = { tagsShown = true },
                        onDecideMode = { tagsShown = true },
                        modifier = Modifier.fillMaxWidth()
                    )
                } else {
                    // When expanded, up to 48 lines are shown, and Clip drops anything beyond
                    // that. Collapsed without overflow, everything already fits in 2 lines.
                    FlowRow(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(flowSpacingHorizontal),
                        verticalArrangement = Arrangement.spacedBy(flowSpacingVertical),
                        maxLines = if (tagsShown) 48 else 2,
                        overflow = FlowRowOverflow.Clip
                    ) {
                        availableTags.forEach { tag ->
                            SecondaryCategoryTagChip(
                                text = tag,
                                isSelected = selectedTag == tag,
                                onClick = { selectedTag = tag }
                            )
                        }
                        if (canCollapse && tagsShown) {
                            Image(
                                painter = painterResource(R.mipmap.o),
                                contentDescription = "收起",
                                modifier = Modifier
                                    .align(Alignment.CenterVertically)
                                    .padding(start = 2.dp, bottom = 2.dp)
                                    .size(expandIconSize)
                                    .rotate(180f)
                                    .clickable { tagsShown = false }
                            )
                        }
                    }
                }
            }

            FilterSectionDivider()

            // ── 状态筛选行 ──
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = edgePadding, vertical = 10.dp),
                horizontalArrangement = Arrangement.spacedBy(24.dp)
            ) {
                // Each status chip replaces currentFilter. That rekeys the list state and restarts
                // the first-page load.
                StatusSortChip(text = "全部", isSelected = currentFilter == FilterType.All, onClick = { currentFilter = FilterType.All })
                StatusSortChip(text = "连载", isSelected = currentFilter == FilterType.Serial, onClick = { currentFilter = FilterType.Serial })
                StatusSortChip(text = "完结", isSelected = currentFilter == FilterType.Finished, onClick = { currentFilter = FilterType.Finished })
            }

            Spacer(modifier = Modifier.height(6.dp))

            // ── 排序行 ──
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = edgePadding).padding(bottom = 10.dp),
                horizontalArrangement = Arrangement.spacedBy(24.dp)
            ) {
                // Sort chips work the same way on sortOrder. Only one sort and one status are ever
                // active at a time.
                StatusSortChip(text = "人气高", isSelected = sortOrder == SortType.Popularity, onClick = { sortOrder = SortType.Popularity })
                StatusSortChip(text = "收藏多", isSelected = sortOrder == SortType.Favorite, onClick = { sortOrder = SortType.Favorite })
                StatusSortChip(text = "作品新", isSelected = sortOrder == SortType.New, onClick = { sortOrder = SortType.New })
            }

            FilterSectionDivider()
        }

        // ── 下拉刷新 ──
        PullToRefreshBox(
            isRefreshing = loading,
            onRefresh = { refresh() },
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .background(pageBackground)
        ) {
            // Branch order matters. Existing items keep the grid visible during a refresh or
            // loadMore. The spinner shows only for an initial load with no items, the error only
            // when the list is empty, and the empty state otherwise.
            when {
                items.isNotEmpty() -> {
                    // 网格
                    LazyVerticalGrid(
                        columns = GridCells.Fixed(3),
                        modifier = Modifier.fillMaxSize(),
                        state = gridState,
                        contentPadding = PaddingValues(start = pagePadding, top = 0.dp, end = pagePadding, bottom = bottomPadding),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                        horizontalArrangement = Arrangement.spacedBy(gridSpacing)
                    ) {
                        // Items are keyed by comic.id, so ids must be unique across appended
                        // pages, because lazy grids reject duplicate keys.
                        itemsIndexed(items, key = { _, comic -> comic.id }) { _, comic ->
                            SecondaryCategoryComicCard(
                                item = comic,
                                modifier = Modifier.clickable {
                                    openComicDetail(comic, coroutineScope, context, navController)
                                }
                            )
                        }
                        // The paging spinner spans all 3 columns as a footer row. While it shows,
                        // its index also satisfies the scroll check, but loadMore's guards block a
                        // second request.
                        if (loadingMore) {
                            item(span = { GridItemSpan(3) }) { LoadingIndicator(Modifier.fillMaxWidth()) }
                        }
                    }
                }
                initialLoading && !previewMode -> {
                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        LoadingIndicator()
                    }
                }
                // The error branch shows the server's message as the subtitle, and its action
                // retries through refresh.
                errorMessage != null && !previewMode -> {
                    DukeEmptyState(
                        message = stringResource(R.string.e),
                        modifier = Modifier.fillMaxSize(),
                        iconRes = R.mipmap.F0,
                        subtitle = errorMessage,
                        imageWidth = 200.dp,
                        imageHeight = 160.dp,
                        actionText = stringResource(R.string.h),
                        showAction = true,
                        onAction = { refresh() }
                    )
                }
                else -> {
                    DukeEmptyState(
                        message = "暂无作品",
                        modifier = Modifier.fillMaxSize(),
                        iconRes = R.mipmap.F0,
                        imageWidth = 200.dp,
                        imageHeight = 160.dp
                    )
                }
            }
        }
    }
}

// ==================== TopBar ====================

@Composable
private fun SecondaryCategoryTopBar(title: String, onBack: () -> Unit, onSearch: () -> Unit) {
    // The top bar shows a back icon, a centred title weighted to fill the space between, and a
    // search icon.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(colorWhite)
            .heightIn(min = 48.dp)
            .padding(horizontal = 8.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Clipping before clickable rounds the ripple, and a 22dp corner on a 34dp box gives a
        // circle. Padding after clickable shrinks the drawn icon inside the full 34dp tap area.
        Image(
            painter = painterResource(R.mipmap.A),
            contentDescription = "返回",
            modifier = Modifier
                .size(34.dp)
                .clip(RoundedCornerShape(22.dp))
                .clickable(onClick = onBack)
                .padding(10.dp)
        )
        Text(
            text = title,
            modifier = Modifier.weight(1f),
            color = titleColor,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        Image(
            painter = painterResource(R.mipmap.n),
            contentDescription = "搜索",
            modifier = Modifier
                .size(34.dp)
                .clip(RoundedCornerShape(22.dp))
                .clickable(onClick = onSearch)
                .padding(8.dp)
        )
    }
}

// ==================== 筛选区域 ====================

@Composable
private fun FilterSectionDivider() {
    // A 1dp full-width rule separates the filter sections.
    Box(modifier = Modifier.fillMaxWidth().height(1.dp).background(dividerColor))
}

// ==================== 辅助方法 ====================

// 按给定宽度和间距排布时需要的行数
private fun countFlowLines(widths: List<Int>, spacing: Int, maxWidth: Int): Int {
    // This greedily packs widths left to right, adding spacing only between items on the same
    // line. For widths [50,60,40], spacing 10 and max 120: 50, then 50+70=120 still fits, then 40
    // needs 50 and 170 exceeds 120, so a new line starts and the result is 2. An item wider than
    // maxWidth still takes one line.
    if (widths.isEmpty()) return 0
    var lines = 1
    var lineWidth = 0
    for (width in widths) {
        val needed = (if (lineWidth > 0) spacing else 0) + width
        if (lineWidth > 0 && lineWidth + needed > maxWidth) {
            lines++
            lineWidth = width
            continue
        }
        lineWidth += needed
    }
    return lines
}

// 前多少个标签加上展开图标仍能放进两行
private fun findFlowCollapseIndex(widths: List<Int>, iconWidth: Int, spacing: Int, maxWidth: Int): Int {
    // The search tries counts from all tags down to zero and returns the largest count whose tags
    // plus the icon pack into two lines. Widths [50,60,40], icon 14, spacing 10, max 120 pack as
    // 120 then 64, so the result is 3 and all tags are shown. Zero tags plus the icon is one line,
    // so the loop always returns.
    if (widths.isEmpty()) return 0
    for (count in widths.size downTo 0) {
        if (countFlowLines(widths.take(count) + iconWidth, spacing, maxWidth) <= 2) {
            return count
        }
    }
    return 0
}

// 打开作品：漫剧进播放页，其余进详情页
private fun openComicDetail(
    item: ComicGridItem,
    scope: CoroutineScope,
    context: android.content.Context,
    navController: NavController
) {
    // This passes the item's id and type to DramaNavigator. The openComic lambda opens the comic
    // detail route as single-top.
    DramaNavigator.openComicOrDrama(
        scope = scope,
        context = context,
        navController = navController,
        productId = item.comicId,
        type = item.productType,
        openComic = {
            navController.navigate(AppRoutes.comicDetailPath(item.comicId)) { launchSingleTop = true }
        },
    )
}

private fun ellipsize(text: String, maxLen: Int): String {
    // Length counts UTF-16 chars. A 10-char title with maxLen 8 becomes its first 8 chars plus
    // "…", while a title of exactly 8 is returned unchanged.
    return if (text.length <= maxLen) text else text.take(maxLen) + "…"
}
