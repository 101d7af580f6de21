/*
 * Shows a weekday tab strip and the works updated on the chosen day, paging as the list reaches
 * its end. Each day's list starts from PageCache under a per-day key and is written back after
 * each load, so switching back to a day shows its list without a request. UpdatesDayList keys all
 * its state on the day and uses one loadPage for first load, retry and append. It maps raw entries
 * to grid models before showing them, and entries without an id or title are dropped at that step.
 */
package app.drama.ui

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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import api.ApiCalls
import api.ServiceLocator
import app.cover.CoverAsyncImage
import app.home.AppHomeTabBarBookItem
import app.home.PageCache
import app.home.authorStatusSubheader
import app.home.bestTitle
import app.home.resolvedCoverUrl
import app.home.titleText
import app.reader.ComicGridItem
import app.ui.components.DukeEmptyState
import app.ui.components.LoadingIndicator
import feed.computePaging
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import java.time.DayOfWeek
import java.time.LocalDate

/**
 * Sent as the request's page size, and given to computePaging to judge whether a page came back
 * full.
 */
private const val UPDATES_PAGE_SIZE = 20

private val UpdatesAccent = Color(0xFFFF7700)

/**
 * Indexed by DayOfWeek.value - 1: Monday (1) is index 0, Sunday (7) is index 6.
 */
private val weekdayLabels = listOf("周一", "周二", "周三", "周四", "周五", "周六", "周日")

/** One page of the works updated on [day]; cached per weekday. */
internal suspend fun loadUpdatesPage(day: DayOfWeek, page: Int): Pair<List<AppHomeTabBarBookItem>, Long> =
    ApiCalls.callForNullable { ServiceLocator.sessionService.fetchUpdates(day.value, page, UPDATES_PAGE_SIZE) }

/**
 * One key per weekday, for example Wednesday gives updates_3; each day's list sits at page index 0
 * under it.
 */
private fun updatesCacheKey(day: DayOfWeek) = "updates_${day.value}"

/** The grid model of an update entry, as other lists open it; null without an id or a title. */
private fun AppHomeTabBarBookItem.toUpdateWork(): ComicGridItem? {
    // The id comes from bestTitle and the name from titleText; an entry missing either is left out
    // of the list.
    val id = bestTitle ?: return null
    val name = titleText ?: return null
    // The pair gives the author line first and the categories second; the author line is stored as
    // progressLine.
    val (authorLine, categories) = authorStatusSubheader
    // The product type falls back to the nested product's when the entry has none.
    return ComicGridItem(
        id = id,
        title = name,
        categoryLine = categories,
        progressLine = authorLine,
        tag = null,
        tagBrush = null,
        coverImageUrl = resolvedCoverUrl,
        productType = productType ?: product?.productType,
    )
}

/**
 * 更新频道：周一到周日七个日期标签（默认选中 [today]），列出当天更新的连载作品，上滑分页。
 */
@Composable
fun UpdatesDayListPage(
    today: LocalDate,
    bottomPadding: Dp,
    modifier: Modifier = Modifier,
    onOpenComic: (ComicGridItem) -> Unit = {},
) {
    // Resets to today's weekday whenever today changes; a tab tap changes it only until then.
    var selectedDay by remember(today) { mutableStateOf(today.dayOfWeek) }
    Column(modifier.fillMaxSize().background(Color(0xFFF5F5F5))) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.White)
                .padding(horizontal = 8.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            // DayOfWeek.entries runs Monday to Sunday, the same order as the labels.
            DayOfWeek.entries.forEach { day ->
                val selected = day == selectedDay
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(14.dp))
                        .background(if (selected) UpdatesAccent else Color.Transparent)
                        .clickable { selectedDay = day }
                        .padding(horizontal = 8.dp, vertical = 4.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    // Today's tab reads 今天 in place of its weekday label.
                    Text(
                        text = if (day == today.dayOfWeek) "今天" else weekdayLabels[day.value - 1],
                        color = if (selected) Color.White else Color(0xFF666666),
                        fontSize = 13.sp,
                    )
                }
            }
        }
        // Passing selectedDay makes UpdatesDayList rebuild its day-keyed state on each switch.
        UpdatesDayList(selectedDay, bottomPadding, onOpenComic)
    }
}

@Composable
private fun UpdatesDayList(day: DayOfWeek, bottomPadding: Dp, onOpenComic: (ComicGridItem) -> Unit) {
    val scope = rememberCoroutineScope()
    val key = updatesCacheKey(day)
    // Read once per day; all pages of a day share the one entry at page index 0.
    val cached = remember(day) { PageCache.getEntry(key, 0) }
    var items by remember(day) { mutableStateOf(cached?.items ?: emptyList()) }
    var loadedPage by remember(day) { mutableIntStateOf(cached?.lastLoadedPage ?: 0) }
    var hasMore by remember(day) { mutableStateOf(cached?.hasMore ?: true) }
    // The spinner state starts only when the day has no cache entry.
    var loading by remember(day) { mutableStateOf(cached == null) }
    var loadingMore by remember(day) { mutableStateOf(false) }
    var errorMessage by remember(day) { mutableStateOf<String?>(null) }
    val listState = rememberLazyListState()

    suspend fun loadPage(page: Int, append: Boolean) {
        // Cards already held before this page; 0 on replace, so computePaging treats the page as
        // the first.
        val previousCount = if (append) items.size else 0
        runCatching { loadUpdatesPage(day, page) }
            .onSuccess { (list, total) ->
                items = if (append) (items + list).distinctBy { it.bestTitle } else list
                // The more flag drives paging; the resolved total is only written to the cache.
                val (more, resolvedTotal) = computePaging(list.size, UPDATES_PAGE_SIZE, previousCount, items.size, total)
                hasMore = more
                loadedPage = page
                errorMessage = null
                // The entry's feed module slot is null, since this list has none.
                PageCache.putEntry(key, 0, PageCache.Entry(items, resolvedTotal, loadedPage, null, hasMore))
            }
            .onFailure {
                // Cancellation is rethrown so a cancelled effect stops instead of showing an
                // error.
                if (it is CancellationException) throw it
                errorMessage = ApiCalls.errorMessage(it, "加载失败")
            }
    }

    LaunchedEffect(day) {
        // A cached day is shown as it is; only a day with no entry fetches page 1.
        if (cached != null) return@LaunchedEffect
        loadPage(1, append = false)
        loading = false
    }
    // Restarting on a new item count or more flag re-emits the last visible index, which
    // distinctUntilChanged would otherwise hold back when it has not moved.
    LaunchedEffect(listState, items.size, hasMore) {
        snapshotFlow { listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: -1 }
            .distinctUntilChanged()
            .collect { last ->
                if (hasMore && !loadingMore && items.isNotEmpty() && last >= items.size - 1) {
                    loadingMore = true
                    loadPage(loadedPage + 1, append = true)
                    loadingMore = false
                }
            }
    }

    // Recomputed only when the items list changes; entries that toUpdateWork rejects do not show.
    val works = remember(items) { items.mapNotNull { it.toUpdateWork() } }
    when {
        // The spinner covers only an empty list; a failed first load sets loading false and falls
        // through to the error state.
        loading && works.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { LoadingIndicator() }
        // Retry reuses the spinner state until page 1 answers.
        works.isEmpty() && errorMessage != null -> DukeEmptyState(
            message = "加载失败",
            modifier = Modifier.fillMaxSize(),
            subtitle = errorMessage,
            actionText = "重试",
            showAction = true,
            onAction = { scope.launch { loading = true; loadPage(1, append = false); loading = false } },
        )
        // Reached when the day's first page answered with nothing that could be shown.
        works.isEmpty() -> DukeEmptyState(message = "今日暂无更新", modifier = Modifier.fillMaxSize())
        else -> LazyColumn(
            state = listState,
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(start = 12.dp, top = 8.dp, end = 12.dp, bottom = 12.dp + bottomPadding),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Keyed by id, which loadPage's dedupe keeps unique.
            items(items = works, key = { it.id }) { work -> UpdateRow(work) { onOpenComic(work) } }
            if (loadingMore) {
                // The footer lambda gets the item scope and the number of works shown.
                item(key = "updates_loading_more") { UpdatesDayListComposables.dayListItemLambda(this, works.size) }
            }
        }
    }
}

@Composable
private fun UpdateRow(work: ComicGridItem, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(Color.White)
            .clickable(onClick = onClick)
            .padding(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        CoverAsyncImage(
            model = work.coverImageUrl,
            contentDescription = work.title,
            modifier = Modifier.size(width = 72.dp, height = 100.dp).clip(RoundedCornerShape(6.dp)),
            contentScale = ContentScale.Crop,
        )
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(work.title, color = Color(0xFF333333), fontSize = 15.sp, fontWeight = FontWeight.Medium, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Spacer(Modifier.height(6.dp))
            // progressLine holds the author line from toUpdateWork; a null one shows as blank.
            Text(work.progressLine.orEmpty(), color = Color(0xFF999999), fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Spacer(Modifier.height(4.dp))
            Text(work.categoryLine, color = Color(0xFF999999), fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
    }
}
