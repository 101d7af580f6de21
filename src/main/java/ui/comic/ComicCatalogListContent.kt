/*
 * Shows a comic's chapter catalog: a header with the status, the chapter count and a sort toggle,
 * then a list filled page by page from SearchRepository.fetchSearchPage on the IO dispatcher. The
 * list, the page index and the two flags are remembered under comicId, sort order and
 * vipSyncCounter. The load effect uses those keys plus pageIndex, so a key change starts again
 * from page 1, while reaching the end only bumps pageIndex.
 */
package ui.comic

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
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
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.catalog2.SearchRepository
import app.cover.CoverAsyncImage
import app.reader.ComicChapterListItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Number of rows asked for in each request; with pageIndex 2, the request is for page 3 of 20
 * rows.
 */
private const val PAGE_SIZE = 20
private val accentColor = Color(0xFFFF7700)

/**
 * 漫画章节目录：顶部状态与总话数、正序/倒序切换，下方分页加载的章节列表。
 * 切换排序或 vipSyncCounter 变化（会员状态同步后）时从第一页重新加载。
 */
@Composable
fun ComicCatalogListContent(
    comicId: String,
    statusLabel: String,
    totalForDisplay: Int,
    isDescending: Boolean,
    onDescendingChange: (Boolean) -> Unit,
    currentChapterId: String,
    onChapterClick: (ComicChapterListItem) -> Unit,
    modifier: Modifier = Modifier,
    vipSyncCounter: Int = 0,
) {
    // Keyed like the load effect, so a new comic, sort or VIP sync starts with an empty list
    // instead of adding to the old one.
    val chapters = remember(comicId, isDescending, vipSyncCounter) { mutableStateListOf<ComicChapterListItem>() }
    // Zero-based; the repository is asked for pageIndex + 1.
    var pageIndex by remember(comicId, isDescending, vipSyncCounter) { mutableIntStateOf(0) }
    var hasMore by remember(comicId, isDescending, vipSyncCounter) { mutableStateOf(true) }
    var loading by remember(comicId, isDescending, vipSyncCounter) { mutableStateOf(false) }
    // Not keyed, so the scroll offset survives a re-sort or reload.
    val listState = rememberLazyListState()

    // Having pageIndex in the keys makes each increment launch one more load, and a key change
    // cancels a load that is still running.
    LaunchedEffect(comicId, isDescending, vipSyncCounter, pageIndex) {
        loading = true
        val page = withContext(Dispatchers.IO) {
            SearchRepository.fetchSearchPage(comicId, pageIndex + 1, PAGE_SIZE, if (isDescending) "DESC" else "ASC")
        }
        // An unknown comic (null) ends paging with whatever is listed.
        if (page != null) chapters.addAll(page.items)
        // A null page also ends paging, so the end check below stops asking for more.
        hasMore = page?.hasMore == true
        // Clearing loading reruns the end check. If a short page still leaves the last row in
        // view, the next page is asked for at once.
        loading = false
    }

    // The next page is requested once the last loaded row comes into view.
    val reachedEnd by remember(chapters, listState) {
        // Recomputes on every scroll but only notifies readers when the result flips.
        derivedStateOf {
            // With 20 chapters this turns true once index 19 is visible. The loading footer at
            // index 20 also counts.
            val last = listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: -1
            // Without this guard an empty list would pass as -1 >= -1 and start paging before any
            // row exists.
            chapters.isNotEmpty() && last >= chapters.size - 1
        }
    }
    LaunchedEffect(reachedEnd, hasMore, loading) {
        // The loading check stops a second increment while a page is still loading.
        if (reachedEnd && hasMore && !loading) pageIndex += 1
    }

    Column(modifier = modifier) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The count shows only when it is positive: status "A" with 120 gives "A · 共120话", and
            // with 0 just "A".
            Text(
                text = if (totalForDisplay > 0) "$statusLabel · 共${totalForDisplay}话" else statusLabel,
                modifier = Modifier.weight(1f),
                color = Color(0xFF333333),
                fontSize = 15.sp,
            )
            // Only reports the flipped order; the list reloads once the caller passes the new
            // isDescending back in.
            Text(
                text = if (isDescending) "倒序" else "正序",
                modifier = Modifier
                    .clickable { onDescendingChange(!isDescending) }
                    .padding(start = 12.dp),
                color = accentColor,
                fontSize = 14.sp,
            )
        }
        LazyColumn(
            state = listState,
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
        ) {
            // Keys must be unique across the whole list, because LazyColumn rejects two rows with
            // the same chapter id.
            items(chapters, key = { it.id }) { chapter ->
                ComicCatalogChapterRow(
                    chapter = chapter,
                    selected = chapter.id == currentChapterId,
                    onClick = { onChapterClick(chapter) },
                )
            }
            // Shown under the rows during every load, including the first.
            if (loading) {
                item(key = "loading_footer", content = ComicCatalogListSingletons.tblItemLoadingFooter())
            }
        }
    }
}

@Composable
private fun ComicCatalogChapterRow(
    chapter: ComicChapterListItem,
    selected: Boolean,
    onClick: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(width = 104.dp, height = 64.dp)
                .clip(RoundedCornerShape(4.dp))
                .background(Color(0xFFF5F5F5)),
        ) {
            CoverAsyncImage(
                model = chapter.thumbUrl,
                contentDescription = chapter.title,
                modifier = Modifier.fillMaxSize(),
            )
            // Only an explicit true draws the lock; null counts as unlocked.
            if (chapter.locked == true) ComicChapterVipLockOverlay()
            // Placed after the overlay, so the badge is drawn on top of it.
            ComicChapterCatalogCornerBadge(free = chapter.isFree, modifier = Modifier.align(Alignment.TopStart))
        }
        Spacer(Modifier.width(12.dp))
        // weight(1f) bounds the text column, so a long title is cut off with an ellipsis instead
        // of widening the row.
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Center) {
            Text(
                text = chapter.title,
                color = if (selected) accentColor else Color(0xFF333333),
                fontSize = 14.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Spacer(Modifier.height(6.dp))
            Text(text = chapter.date, color = Color(0xFF999999), fontSize = 12.sp)
        }
    }
}
