/*
 * Shows one module's works as a paged list that supports pull-to-refresh, with a tappable card for
 * each work. Items, total count, page index, error and loading flags live in remembered state.
 * `fetchPage` writes a fetched page into that state, and three callers drive it: the first-load
 * effect, `reload` and `loadMore`. A second effect watches the scroll position and calls
 * `loadMore` near the end of the list. In inspection mode, `MockComicSource` pages with short
 * delays replace the repository calls. The page body shows exactly one of four views: the list, a
 * blocking spinner, an error state with a retry button, or an empty state.
 */
package app.drama.ui

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import app.ui.components.NavBarInset
import app.ui.components.DukeEmptyState
import app.ui.components.LoadingIndicator
import app.ui.components.SystemBarColors
import app.ui.components.TitleBarContent
import app.cover.CoverAsyncImage
import app.comic2.MockComicSource
import app.comic2.CategoryInfo
import app.comic2.ComicListRepository
import app.worklist.WorkListItem
import app.navigation.DramaNavigator
import app.navigation.ComicNavigation
import api.ApiCalls
import com.fendetra.view.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * Page background and card colours; both text colours are used only by the card.
 */
private val pageBackground = Color(0xFFF5F5F5)
private val cardBackground = Color.White
private val titleColor = Color(0xFF333333)
private val subtitleColor = Color(0xFF999999)

/**
 * Cover size in the card; the card's text column uses the same 88.dp height so both sides line up.
 */
private val imageWidth = 60.dp
private val imageHeight = 88.dp

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun UniversalWorkListPage(
    navController: NavController,
    moduleId: String,
    title: String,
) {
    SystemBarColors(Color.White, true)
    val context = LocalContext.current
    val isPreview = LocalInspectionMode.current
    val scope = rememberCoroutineScope()
    // Computed once for each module id; a null result makes `fetchPage` request by module id
    // instead of by category type.
    val categoryType = remember(moduleId) { CategoryInfo.fromModuleId(moduleId) }
    val bottomPadding = NavBarInset.height()
    val listState = rememberLazyListState()
    // State keyed on moduleId starts fresh when the module changes; `isRefreshing`, `loadingMore`
    // and `loadMoreJob` are unkeyed and keep their values.
    val items = remember(moduleId) { mutableStateOf<List<WorkListItem>>(emptyList()) }
    val totalCount = remember(moduleId) { mutableLongStateOf(0L) }
    val pageIndex = remember(moduleId) { mutableIntStateOf(0) }
    val errorMessage = remember(moduleId) { mutableStateOf<String?>(null) }
    // Starts true outside preview so the first frame shows the spinner before the load effect has
    // run.
    val showBlockingLoading = remember(moduleId, isPreview) { mutableStateOf(!isPreview) }
    val isRefreshing = remember { mutableStateOf(false) }
    val loadingMore = remember { mutableStateOf(false) }
    val loadMoreJob = remember { mutableStateOf<Job?>(null) }
    val pageSize = 10
    // Example: total 25 with 10 items gives true, while 25 items gives false. An empty list or a
    // total of 0 gives false, so an empty first page never pages further.
    val hasMore = remember(items.value.size, totalCount.longValue) {
        items.value.isNotEmpty() && totalCount.longValue > 0 && items.value.size < totalCount.longValue
    }

    // Pages are 1-based here, since both `reload` and the load effect ask for page 1. State is
    // written only after the fetch returns, so a thrown error leaves every value as it was and the
    // caller decides what to reset.
    suspend fun fetchPage(pageToShow: Int, append: Boolean) {
        val (mapped, total) =
            if (categoryType == null) {
                ComicListRepository.fetchComicPage(moduleId, pageToShow, pageSize)
            } else {
                ComicListRepository.fetchComicsByType(categoryType, pageToShow, pageSize)
            }
        totalCount.longValue = total.toLong()
        items.value = if (append) {
            items.value + mapped
        } else {
            mapped
        }
        // Records the page just shown, so `loadMore` asks for this value plus one.
        pageIndex.intValue = pageToShow
        errorMessage.value = null
    }

    // Pull-to-refresh and the error state's retry both call this to replace the list with page 1.
    fun reload() {
        // Mock pages count from 0, so after page 0 the index is set to 1 and `loadMore` passes it
        // straight on as the next mock page.
        if (isPreview) {
            isRefreshing.value = true
            scope.launch {
                delay(400)
                val (mapped, more) = MockComicSource.loadMockPage(moduleId, 0)
                items.value = mapped
                // One extra item signals that more mock pages exist.
                totalCount.longValue = if (more) mapped.size + 1L else mapped.size.toLong()
                pageIndex.intValue = 1
                errorMessage.value = null
                isRefreshing.value = false
            }
            return
        }
        // Set before the cancel so that `loadMore` and the scroll effect refuse to start a new
        // append while the refresh runs.
        isRefreshing.value = true
        // Cancelling the append job stops an older page from being appended onto the fresh page-1
        // list; the flag is cleared here at once instead of when the cancelled job unwinds.
        loadMoreJob.value?.cancel()
        loadingMore.value = false
        scope.launch {
            // A failed refresh empties the list so the error view, which only shows when there are
            // no items, becomes visible.
            runCatching { fetchPage(1, append = false) }
                .onFailure { t ->
                    errorMessage.value = ApiCalls.errorMessage(t)
                    items.value = emptyList()
                    totalCount.longValue = 0L
                    pageIndex.intValue = 0
                }
            isRefreshing.value = false
            // Also cleared here, so a refresh after a failed first load unblocks paging, which
            // stays blocked while this flag is true outside preview.
            showBlockingLoading.value = false
        }
    }

    // The guards stop overlapping appends and block appends during a refresh or, outside preview,
    // during the first blocking load.
    fun loadMore() {
        if (isPreview) {
            if (hasMore && !loadingMore.value && !isRefreshing.value) {
                loadingMore.value = true
                scope.launch {
                    delay(350)
                    val (mapped, more) = MockComicSource.loadMockPage(moduleId, pageIndex.intValue)
                    items.value = items.value + mapped
                    // Example: 20 items with more available gives a total of 21, so `hasMore`
                    // stays true; without more, the total equals the size and paging stops.
                    totalCount.longValue = if (more) items.value.size + 1L else items.value.size.toLong()
                    pageIndex.intValue = pageIndex.intValue + 1
                    loadingMore.value = false
                }
            }
        } else if (hasMore && !loadingMore.value && !isRefreshing.value && !showBlockingLoading.value) {
            // After page 1 is shown the index is 1, so this requests page 2.
            val nextPage = pageIndex.intValue + 1
            loadingMore.value = true
            // The job is kept so that `reload` can cancel it.
            loadMoreJob.value = scope.launch {
                // Failures while paging keep the current list as it is and wait for a scroll.
                runCatching { fetchPage(nextPage, append = true) }
                loadingMore.value = false
            }
        }
    }

    // Reruns when the module or preview mode changes, and clears the old list first so the
    // previous module's items never show under the spinner.
    LaunchedEffect(moduleId, isPreview) {
        if (isPreview) {
            val (mapped, more) = MockComicSource.loadMockPage(moduleId, 0)
            items.value = mapped
            totalCount.longValue = if (more) mapped.size + 1L else mapped.size.toLong()
            pageIndex.intValue = 1
            errorMessage.value = null
            showBlockingLoading.value = false
            return@LaunchedEffect
        }
        errorMessage.value = null
        pageIndex.intValue = 0
        // While this is true, `loadMore` and the scroll effect ignore events outside preview, so
        // no append can race the first page.
        showBlockingLoading.value = true
        items.value = emptyList()
        totalCount.longValue = 0L
        try {
            fetchPage(1, append = false)
        } catch (t: Throwable) {
            // On failure the page index keeps the 0 set above, so `hasMore` is false and nothing
            // pages until a reload succeeds.
            errorMessage.value = ApiCalls.errorMessage(t)
            items.value = emptyList()
            totalCount.longValue = 0L
        }
        showBlockingLoading.value = false
    }

    // The effect restarts on each of these keys. The restart also re-emits the current index, so a
    // page that leaves the user still near the end triggers the next one at once; loadingMore is no
    // key, so a failed page waits for the next scroll.
    LaunchedEffect(
        moduleId,
        listState,
        items.value.size,
        hasMore,
        isRefreshing.value,
        showBlockingLoading.value,
        isPreview,
    ) {
        // Emits the first visible item's index, or -1 when nothing is laid out;
        // `distinctUntilChanged` means only a change in that index triggers a check.
        snapshotFlow { listState.layoutInfo.visibleItemsInfo.firstOrNull()?.index ?: -1 }
            .distinctUntilChanged()
            .collect { visibleIndex ->
                if (!hasMore || loadingMore.value || isRefreshing.value || items.value.isEmpty()) return@collect
                if (!isPreview && showBlockingLoading.value) return@collect
                // Start loading the next page when the visible index is within the last 6 items.
                if (visibleIndex >= (items.value.size - 6).coerceAtLeast(0)) {
                    loadMore()
                }
            }
    }

    // A fixed title bar sits above a refresh box, and the box's weight gives it all the remaining
    // height.
    Column(
        modifier =
            Modifier
                .fillMaxSize()
                .background(pageBackground)
                .statusBarsPadding(),
    ) {
        Column(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .background(Color.White),
        ) {
            TitleBarContent(
                title = title,
                leftIconPainter = painterResource(id = R.mipmap.A),
                onBackClick = { navController.popBackStack() },
            )
        }
        PullToRefreshBox(
            isRefreshing = isRefreshing.value,
            onRefresh = { reload() },
            modifier = Modifier.fillMaxWidth().weight(1f),
        ) {
            // Order matters: a non-empty list wins over every other view, and the spinner and
            // error views never appear in preview.
            when {
                items.value.isNotEmpty() -> {
                    val list = items.value
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        state = listState,
                        contentPadding =
                            PaddingValues(
                                start = 16.dp,
                                end = 16.dp,
                                top = 12.dp,
                                bottom = bottomPadding,
                            ),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        itemsIndexed(
                            list,
                            key = { _, item -> item.listKey },
                        ) { _, item ->
                            UniversalWorkListCard(
                                item = item,
                                onClick = {
                                    openDetailOrReader(
                                        scope = scope,
                                        context = context,
                                        navController = navController,
                                        item = item,
                                    )
                                },
                            )
                        }
                        // The footer exists only while an append runs; its key includes the module
                        // id.
                        if (loadingMore.value) {
                            item(key = "loading_footer_${moduleId}") {
                                Box(
                                    modifier = Modifier.fillMaxSize(),
                                    contentAlignment = Alignment.Center,
                                ) {
                                    LoadingIndicator()
                                }
                            }
                        }
                    }
                }

                // Shown only during the first blocking load, because the load effect empties the
                // list before fetching.
                showBlockingLoading.value && !isPreview -> {
                    Box(
                        modifier = Modifier.fillMaxSize().padding(bottom = bottomPadding),
                        contentAlignment = Alignment.Center,
                    ) {
                        LoadingIndicator()
                    }
                }

                // Shown after a failed first load or refresh, both of which empty the list; the
                // action button runs `reload`.
                errorMessage.value != null && !isPreview -> {
                    DukeEmptyState(
                        message = stringResource(R.string.e),
                        subtitle = errorMessage.value,
                        actionText = stringResource(R.string.h),
                        showAction = true,
                        onAction = { reload() },
                        modifier = Modifier.fillMaxSize().padding(bottom = bottomPadding),
                    )
                }

                else -> {
                    // Reached when a load succeeds with no items.
                    DukeEmptyState(
                        message = "暂无作品",
                        iconRes = R.mipmap.F0,
                        imageWidth = 200.dp,
                        imageHeight = 160.dp,
                        modifier = Modifier.fillMaxSize().padding(bottom = bottomPadding),
                    )
                }
            }
        }
    }
}

/**
 * Lays out one work as a rounded, clickable row: cover on the left, text column on the right.
 */
@Composable
fun UniversalWorkListCard(
    item: WorkListItem,
    onClick: () -> Unit,
) {
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(8.dp))
                .background(cardBackground)
                .clickable(onClick = onClick)
                .padding(12.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Forcing left-to-right keeps `CenterStart` anchored to the left edge, so the crop stays
        // the same under a right-to-left layout.
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
            CoverAsyncImage(
                model = item.coverImageUrl,
                contentDescription = item.title,
                modifier = Modifier.size(imageWidth, imageHeight).clip(RoundedCornerShape(4.dp)),
                contentScale = ContentScale.Crop,
                alignment = Alignment.CenterStart,
            )
        }

        // The column matches the cover height. The intro's weight takes the leftover space, which
        // pins the author/category row to the bottom.
        Column(
            modifier = Modifier.weight(1f).height(88.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = item.title,
                color = titleColor,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style =
                    TextStyle(
                        lineHeight = 20.sp,
                        platformStyle = PlatformTextStyle(includeFontPadding = false),
                    ),
            )
            Spacer(Modifier.height(6.dp))
            // The intro is cut to two lines with an ellipsis.
            Text(
                text = item.intro,
                color = subtitleColor,
                fontSize = 12.sp,
                lineHeight = 18.sp,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f),
                style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false)),
            )
            // The two texts split the width equally, with the category line right-aligned.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = item.authorStatusLine,
                    color = subtitleColor,
                    fontSize = 12.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f),
                )
                Text(
                    text = item.categoryLine,
                    color = subtitleColor,
                    fontSize = 12.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    textAlign = TextAlign.End,
                    modifier = Modifier.weight(1f),
                )
            }
        }
    }
}

/**
 * Hands the item's id and product type to `DramaNavigator`, which picks the destination; the comic
 * case gets a lambda that opens the reader for this item's id.
 */
private fun openDetailOrReader(
    scope: CoroutineScope,
    context: Context,
    navController: NavController,
    item: WorkListItem,
) {
    DramaNavigator.openComicOrDrama(
        scope = scope,
        context = context,
        navController = navController,
        productId = item.id,
        type = item.productType,
        openComic = { ComicNavigation.navigateToReader(navController, item.id, "1") },
    )
}
