/*
 * Searches works by keyword and shows results that page in as the list nears its end. With no
 * keyword, it shows stored search history and hot keywords, under a hint that rotates. A counter
 * of submitted searches ties the parts together: submit and clearing the box both bump it. The
 * first-page effect is keyed on the counter, so a newer search cancels an older fetch, and
 * loadMore drops any page whose captured counter no longer matches. All result state lives in one
 * SearchTabPage value that each step replaces by copy. The layout picks the idle, results,
 * spinner, error or no-result view from that value, in that order.
 */
package app.drama.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import api.ApiCalls
import app.catalog.toCardItemModel
import app.comic2.buildStatusText
import app.common.Toaster
import app.cover.CoverAsyncImage
import app.navigation.AppRoutes
import app.navigation.DramaNavigator
import app.search.ComicSearchRepository
import app.search.SearchHistoryStore
import app.search.highlightText
import app.search2.SearchComicItem
import app.store.SearchHistory
import app.ui.components.DukeEmptyState
import app.ui.components.LoadingIndicator
import app.ui.components.NavBarInset
import app.ui.components.SystemBarColors
import com.fendetra.view.R
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

// 搜索页颜色
private val searchBoxBackground = Color(0xFFF5F5F5)
/**
 * Accent for the matched keyword in titles and for the rank or pick mark on covers.
 */
private val searchAccent = Color(0xFFFF7700)
private val searchTitleColor = Color(0xFF333333)
private val searchMutedColor = Color(0xFF999999)

/** 搜索结果封面尺寸 */
internal val SearchCoverWidth: Dp = 72.dp
/**
 * Cover size for result rows; comicResultRow takes the size as parameters instead of reading these
 * values.
 */
internal val SearchCoverHeight: Dp = 100.dp

/** 作品行所在的界面，决定标题字号 */
internal enum class ComicSlot(val titleSize: TextUnit) {
    /**
     * The only slot; its 15sp size is what comicResultRow uses for the highlighted title.
     */
    SearchResults(15.sp),
}

/** 每页条数，与 [pageFetchBlock] 请求的一致 */
private const val SEARCH_PAGE_SIZE = 20

/**
 * One page of search results (pages start at 1) and the server's total. [counter] is the search
 * sequence sent along, so the server can tell the pages of one search apart from a new search.
 */
internal suspend fun fetchSearchPage(
    keyword: String,
    page: Int,
    counter: MutableIntState,
): Pair<List<SearchComicItem>, Long> {
    // The answer is split into works and total, and each work is mapped to the card model with the
    // argument 2.
    val (works, total) = ApiCalls.callForNullable { pageFetchBlock(keyword, page, null, counter) }
    return works.map { it.toCardItemModel(2) } to total
}

/**
 * 搜索：输入关键词（为空时用搜索框轮播的提示词）搜索作品，结果分页加载；
 * 未搜索时展示本地搜索历史与服务端热门词。
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun SearchPage(navController: NavController) {
    SystemBarColors(Color.White, true)
    val context = LocalContext.current
    val isPreview = LocalInspectionMode.current
    val focusManager = LocalFocusManager.current
    val scope = rememberCoroutineScope()
    val bottomPadding = NavBarInset.height()
    // Shared by the first-page effect, which scrolls it to the top, the paging watcher and the
    // results list; the idle list does not use it.
    val listState = rememberLazyListState()

    // Text in the search box; submit overwrites it with the keyword actually searched, trimmed or
    // taken from the hint.
    val input = remember { mutableStateOf("") }
    // An empty SearchTabPage is the idle state; its keyword decides whether the idle view or a
    // result view shows.
    val tab = remember { mutableStateOf(SearchTabPage()) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    // Search sequence: one step per submitted search, sent with each of its pages.
    val counter = remember { mutableIntStateOf(0) }
    // The inspection preview reads no stored history, so it starts empty there.
    val history = remember { mutableStateOf(if (isPreview) emptyList() else SearchHistory.getKeywords(context)) }
    val hint = remember { mutableStateOf<String?>(null) }
    // Read on each composition, not remembered, so hot keywords that arrive later show on the next
    // recomposition.
    val hotKeywords = SearchHistoryStore.getHistory()

    fun submit(raw: String) {
        // A blank input searches the keyword the search bar currently suggests.
        val keyword = raw.trim().ifEmpty { hint.value.orEmpty() }
        // Input such as "   " with no hint yet leaves the keyword empty, and only a toast follows.
        if (keyword.isEmpty()) {
            Toaster.show(context, "请输入搜索内容")
            return
        }
        // Dropping focus takes the cursor out of the box once a search starts.
        focusManager.clearFocus()
        input.value = keyword
        if (!isPreview) {
            // The keyword is stored before the list is read back, so the new entry is in what
            // shows; the preview skips storage.
            SearchHistory.addKeyword(context, keyword)
            history.value = SearchHistory.getKeywords(context)
        }
        errorMessage.value = null
        // Bumping the counter restarts the first-page effect, which fetches page 1 for the tab set
        // on the next line.
        counter.intValue += 1
        // loading with no items sends the layout to the spinner until page 1 answers.
        tab.value = SearchTabPage(keyword = keyword, loading = true)
    }

    fun loadMore() {
        val current = tab.value
        // Nothing pages while idle, while a first page is loading, or while a next page is already
        // on its way.
        if (current.keyword.isEmpty() || current.loading || current.loadingMore) return
        // Captured before the launch so the result can be matched to the search that asked for it.
        val seq = counter.intValue
        // The first-page effect sets lastPage to 1, so the first call here asks for page 2.
        val nextPage = current.lastPage + 1
        // Set before launching, so further scroll triggers stop at the guard above until this page
        // ends.
        tab.value = current.copy(loadingMore = true)
        // This scope is not cancelled by a new search, so the counter check below is what keeps an
        // old search's page out of the new results.
        scope.launch {
            try {
                val (more, total) = if (isPreview) {
                    ComicSearchRepository.searchComicsPage(current.keyword, nextPage, SEARCH_PAGE_SIZE)
                } else {
                    fetchSearchPage(current.keyword, nextPage, counter)
                }
                // A page of an earlier search is dropped.
                if (seq != counter.intValue) return@launch
                // Copies tab.value rather than current, so fields changed while waiting are kept;
                // pages are appended without removing repeats, which the row keys allow.
                tab.value = tab.value.copy(items = tab.value.items + more, total = total, lastPage = nextPage, loadingMore = false)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                if (seq != counter.intValue) return@launch
                // The shown results stay; scrolling again retries the same page.
                tab.value = tab.value.copy(loadingMore = false)
                // Only a toast; errorMessage stays free for the first-page error view.
                Toaster.show(context, ApiCalls.errorMessage(e, "加载失败"))
            }
        }
    }

    // Remembered per nav controller, so every row gets the same lambda; works open through
    // openComicOrDrama, with the comic detail route as its comic path.
    val openItem: (SearchComicItem) -> Unit = remember(navController) {
        { item ->
            DramaNavigator.openComicOrDrama(
                scope = scope,
                context = context,
                navController = navController,
                productId = item.id,
                type = item.productType,
                openComic = {
                    navController.navigate(AppRoutes.comicDetailPath(item.id)) { launchSingleTop = true }
                },
            )
        }
    }

    // Hint keywords load once per process; with two or more, the suggestion turns every 3 seconds.
    LaunchedEffect(isPreview) {
        if (isPreview) return@LaunchedEffect
        // The hint list is refreshed and a current keyword picked before the first hint is shown.
        SearchHistoryStore.refreshHistory()
        SearchHistoryStore.updateCurrentKeyword()
        hint.value = SearchHistoryStore.currentKeyword
        // The delay is where the loop stops when the page leaves the composition and the effect is
        // cancelled.
        while (SearchHistoryStore.hasMultipleKeywords()) {
            delay(3000L)
            SearchHistoryStore.selectNextKeyword(SearchHistoryStore.getSelectedIndex() + 1)
            SearchHistoryStore.updateCurrentKeyword()
            hint.value = SearchHistoryStore.currentKeyword
        }
    }
    DisposableEffect(Unit) {
        // The store's current keyword is cleared when the page leaves, so it does not carry into
        // the next visit.
        onDispose { SearchHistoryStore.clearCurrentKeyword() }
    }

    // First page of each submitted search; a new search cancels the one still loading.
    LaunchedEffect(counter.intValue) {
        // The keyword comes from the tab that submit set just before bumping the counter.
        val keyword = tab.value.keyword
        // After the box is cleared the keyword is empty; the restart alone has already cancelled
        // any page 1 still loading.
        if (keyword.isEmpty()) return@LaunchedEffect
        // requestScrollToItem moves the list to the top at its next layout, so a new search does
        // not open at the old scroll position.
        listState.requestScrollToItem(0)
        try {
            val (list, total) = if (isPreview) {
                ComicSearchRepository.searchComicsPage(keyword, 1, SEARCH_PAGE_SIZE)
            } else {
                fetchSearchPage(keyword, 1, counter)
            }
            // lastPage 1 is the base loadMore counts from; loaded marks that this search has
            // answered.
            tab.value = tab.value.copy(items = list, total = total, lastPage = 1, loading = false, loaded = true)
        } catch (e: CancellationException) {
            // Rethrown so a search cancelled by a newer one leaves the tab to the newer search.
            throw e
        } catch (e: Exception) {
            errorMessage.value = ApiCalls.errorMessage(e)
            // With no items and loading off, the layout reaches the error view, whose retry
            // submits the keyword again.
            tab.value = tab.value.copy(items = emptyList(), total = 0L, loading = false, loaded = true)
        }
    }

    // Next page when the last visible row comes within six rows of the end.
    LaunchedEffect(listState, counter.intValue, tab.value.items.size) {
        // Keyed on the counter and item count, so the collector is rebuilt with a fresh tab
        // snapshot after each search and each appended page.
        snapshotFlow { listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: -1 }
            .distinctUntilChanged()
            .collect(LoadMoreCollector(tab.value) { loadMore() })
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
            .statusBarsPadding()
    ) {
        // The hint is shortened for display while submit searches the full hint; with no hint a
        // fixed placeholder shows.
        SearchTopBar(
            text = input.value,
            hint = hint.value?.let(SearchHistoryStore::abbreviate) ?: "搜索作品名",
            onTextChange = { value ->
                input.value = value
                // Clearing the box returns to history and hot keywords.
                if (value.isBlank()) {
                    // Bumping the counter cancels a first page still loading, and makes a next
                    // page in flight be dropped at its counter check.
                    counter.intValue += 1
                    tab.value = SearchTabPage()
                    errorMessage.value = null
                }
            },
            onSearch = { submit(input.value) },
            onBack = { navController.popBackStack() },
        )

        // Read once, so every branch judges the same snapshot.
        val current = tab.value
        // Results show whenever items exist, even during a next page, so the spinner branch only
        // appears for a first page.
        when {
            // The idle list opens with the search idle feed ad.
            current.keyword.isEmpty() -> LazyColumn(modifier = Modifier.fillMaxWidth().weight(1f)) {
                item(content = SearchPageComposables.headerLambda)
                item {
                    // Tapping a history or hot chip submits it as a new search.
                    SearchIdleContent(
                        history = history.value,
                        hotKeywords = hotKeywords.map { it.keyword },
                        onKeywordClick = { submit(it) },
                        onClearHistory = {
                            SearchHistory.clearHistory(context)
                            history.value = emptyList()
                        },
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            }

            current.items.isNotEmpty() -> {
                // Row drawing is delegated with the keyword and open handler; with(rows) puts
                // renderItem in scope for each index.
                val rows = LazyChapterItem(current.items, current.keyword, openItem)
                LazyColumn(
                    modifier = Modifier.fillMaxWidth().weight(1f),
                    state = listState,
                    contentPadding = PaddingValues(top = 8.dp, bottom = bottomPadding),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                ) {
                    // Keys join index and id, so a work listed twice, say id 7 at rows 3 and 25,
                    // gets the keys 3_7 and 25_7, and they do not clash.
                    items(count = current.items.size, key = { index -> "${index}_${current.items[index].id}" }) { index ->
                        with(rows) { renderItem(index) }
                    }
                    if (current.loadingMore) {
                        // Footer below the results while a next page loads.
                        item(key = "search_loading_footer", content = SearchPageComposables.spacerLambda)
                    }
                }
            }

            // Only between submit and the answer for page 1, since items are empty then.
            current.loading -> {
                Box(modifier = Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.Center) {
                    LoadingIndicator()
                }
            }

            // No items and an error message means the first page failed.
            errorMessage.value != null -> {
                // Retry runs submit again, which stores the keyword in history again and starts a
                // new counter step.
                DukeEmptyState(
                    message = stringResource(R.string.e),
                    subtitle = errorMessage.value,
                    actionText = stringResource(R.string.h),
                    showAction = true,
                    onAction = { submit(current.keyword) },
                    modifier = Modifier.fillMaxWidth().weight(1f).padding(bottom = bottomPadding),
                )
            }

            else -> {
                // Reached when page 1 answered with no works.
                DukeEmptyState(
                    message = "没有找到相关作品",
                    iconRes = R.mipmap.F0,
                    modifier = Modifier.fillMaxWidth().weight(1f).padding(bottom = bottomPadding),
                )
            }
        }
    }
}

/**
 * Back button, rounded search box with hint and clear mark, and a search action. Typing and
 * clearing both go through onTextChange, so clearing takes the same reset path as deleting the
 * text by hand.
 */
@Composable
private fun SearchTopBar(
    text: String,
    hint: String,
    onTextChange: (String) -> Unit,
    onSearch: () -> Unit,
    onBack: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 48.dp)
            .padding(horizontal = 8.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // clip before clickable keeps the ripple round; padding after clickable makes the whole
        // 34dp square tappable around the smaller icon.
        Image(
            painter = painterResource(R.mipmap.A),
            contentDescription = "返回",
            modifier = Modifier
                .size(34.dp)
                .clip(RoundedCornerShape(22.dp))
                .clickable(onClick = onBack)
                .padding(10.dp)
        )
        Row(
            modifier = Modifier
                .weight(1f)
                .height(34.dp)
                .clip(RoundedCornerShape(17.dp))
                .background(searchBoxBackground)
                .padding(horizontal = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Image(
                painter = painterResource(R.mipmap.ic_search),
                contentDescription = null,
                modifier = Modifier.size(14.dp)
            )
            Spacer(Modifier.width(6.dp))
            Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.CenterStart) {
                // The hint is drawn under the field only while it is empty, and serves as a
                // placeholder that BasicTextField does not draw itself.
                if (text.isEmpty()) {
                    Text(text = hint, color = searchMutedColor, fontSize = 14.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
                // The keyboard's search key and the 搜索 text both call onSearch.
                BasicTextField(
                    value = text,
                    onValueChange = onTextChange,
                    singleLine = true,
                    textStyle = TextStyle(color = searchTitleColor, fontSize = 14.sp),
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                    keyboardActions = KeyboardActions(onSearch = { onSearch() }),
                    modifier = Modifier.fillMaxWidth(),
                )
            }
            // The clear mark shows only with text, and sends an empty string through onTextChange.
            if (text.isNotEmpty()) {
                Text(
                    text = "×",
                    color = searchMutedColor,
                    fontSize = 16.sp,
                    modifier = Modifier
                        .clickable { onTextChange("") }
                        .padding(start = 6.dp)
                )
            }
        }
        Text(
            text = "搜索",
            color = searchTitleColor,
            fontSize = 15.sp,
            modifier = Modifier
                .clickable(onClick = onSearch)
                .padding(horizontal = 12.dp, vertical = 8.dp)
        )
    }
}

/**
 * Search history with a clear action, then hot keywords, each as chips. A section shows only when
 * its list is non-empty, so with both empty only the padding remains.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun SearchIdleContent(
    history: List<String>,
    hotKeywords: List<String>,
    onKeywordClick: (String) -> Unit,
    onClearHistory: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier.padding(horizontal = 16.dp, vertical = 12.dp)
    ) {
        if (history.isNotEmpty()) {
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = "搜索历史",
                    modifier = Modifier.weight(1f),
                    color = searchTitleColor,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold,
                )
                Text(
                    text = "清空",
                    color = searchMutedColor,
                    fontSize = 13.sp,
                    modifier = Modifier.clickable(onClick = onClearHistory).padding(4.dp),
                )
            }
            Spacer(Modifier.height(10.dp))
            KeywordChips(history, onKeywordClick)
            Spacer(Modifier.height(20.dp))
        }
        if (hotKeywords.isNotEmpty()) {
            Text(text = "热门搜索", color = searchTitleColor, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(10.dp))
            KeywordChips(hotKeywords, onKeywordClick)
        }
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun KeywordChips(keywords: List<String>, onClick: (String) -> Unit) {
    // FlowRow wraps chips onto new lines, with 10dp gaps both ways.
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // The chip shows the abbreviated keyword, but the click passes the full one, so the search
        // uses the stored text.
        keywords.forEach { keyword ->
            Text(
                text = SearchHistoryStore.abbreviate(keyword),
                color = searchTitleColor,
                fontSize = 13.sp,
                maxLines = 1,
                modifier = Modifier
                    .clip(RoundedCornerShape(14.dp))
                    .background(searchBoxBackground)
                    .clickable { onClick(keyword) }
                    .padding(horizontal = 12.dp, vertical = 6.dp),
            )
        }
    }
}

/**
 * One work in a result list: cover, title with the keyword highlighted, intro, categories and the
 * chapter count with the serial status. [rank] above 0 puts the number on the cover; a
 * representative pick gets a "推荐" mark.
 */
@Composable
internal fun comicResultRow(
    item: SearchComicItem,
    surface: ComicSlot,
    isRepresentativePick: Boolean,
    rank: Int,
    coverWidth: Dp,
    coverHeight: Dp,
    searchKeyword: String,
    onOpen: () -> Unit,
) {
    // The whole row opens the work.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onOpen),
        verticalAlignment = Alignment.Top,
    ) {
        Box(modifier = Modifier.size(coverWidth, coverHeight).clip(RoundedCornerShape(4.dp))) {
            CoverAsyncImage(
                model = item.coverImageUrl,
                contentDescription = item.title,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
            // A rank wins over the pick mark: rank 3 with a pick shows "3"; rank 0 without a pick
            // shows no mark.
            val mark = when {
                rank > 0 -> rank.toString()
                isRepresentativePick -> "推荐"
                else -> null
            }
            if (mark != null) {
                // Drawn at the cover's top-start corner, with only the bottom-end corner rounded.
                Text(
                    text = mark,
                    color = Color.White,
                    fontSize = 11.sp,
                    modifier = Modifier
                        .background(searchAccent, RoundedCornerShape(bottomEnd = 4.dp))
                        .padding(horizontal = 5.dp, vertical = 1.dp),
                )
            }
        }
        Spacer(Modifier.width(12.dp))
        // The text column takes the cover's height; the intro's weight fills whatever the other
        // lines leave, so the category and status lines sit at the bottom edge.
        Column(modifier = Modifier.weight(1f).height(coverHeight)) {
            // highlightText colors the parts of the title that match searchKeyword in the accent,
            // at the slot's size.
            Text(
                text = highlightText(
                    fullText = item.title,
                    query = searchKeyword,
                    highlightColor = searchAccent,
                    normalColor = searchTitleColor,
                    fontSize = surface.titleSize,
                    fontWeight = FontWeight.Bold,
                ),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Spacer(Modifier.height(6.dp))
            Text(
                text = item.intro,
                modifier = Modifier.weight(1f),
                color = searchMutedColor,
                fontSize = 12.sp,
                lineHeight = 17.sp,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            Text(
                text = item.categoryLine,
                color = searchMutedColor,
                fontSize = 12.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Spacer(Modifier.height(4.dp))
            // Chapter count such as 共12话, combined with the serial flag by buildStatusText.
            Text(
                text = buildStatusText("共${item.latestChapter}话", item.isSerializing),
                color = searchMutedColor,
                fontSize = 12.sp,
                maxLines = 1,
            )
        }
    }
}
