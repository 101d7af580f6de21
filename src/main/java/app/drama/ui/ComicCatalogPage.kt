/*
 * Shows a white, full-screen chapter list for one comic, with a title bar whose back icon pops the
 * navigation stack. The list fills the rest of the height. The page owns the sort direction and a
 * counter, and passes both down to the list. The counter goes up each time the current back-stack
 * entry's saved state receives a non-blank catalog_vip_sync value. The header's status label and
 * total come from resolveStatusAndTotal, and tapping a chapter goes through openComic.
 */
package app.drama.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import androidx.navigation.compose.currentBackStackEntryAsState
import app.catalog2.ChapterCatalog
import app.catalog2.ComicCatalogInfo
import app.catalog2.ComicDetailCache
import app.catalog2.DramaMapper
import app.navigation.ComicNavigation
import app.reader.ComicChapterListItem
import app.ui.components.SystemBarColors
import app.ui.components.TitleBarContent
import com.fendetra.view.R
import kotlinx.coroutines.flow.filter
import ui.comic.ComicCatalogListContent

fun openComic(navController: NavController, comicId: String, ch: ComicChapterListItem) {
    // The detail cache is cleared before navigation starts, so the reader or jump target for ch.id
    // is opened with the cache already emptied.
    ComicDetailCache.clear()
    ComicNavigation.navigateToReaderOrJump(navController, comicId, ch.id)
}

/** 漫画目录页：顶栏「本书目录」+ ComicCatalogListContent。 */
@Composable
fun ComicCatalogPage(
    navController: NavController,
    comicId: String,
    readChapterId: String = "",
    isSerializingHint: Int? = null,
) {
    SystemBarColors(
        statusBarColor = Color.White,
        lightStatusIcons = true,
        navigationBarColor = Color.White,
    )
    var isDescending by remember { mutableStateOf(false) }
    // Keyed on comicId, so the counter restarts at 0 for another comic, while isDescending has no
    // key and keeps its value.
    var vipSyncCounter by remember(comicId) { mutableIntStateOf(0) }

    val entry = navController.currentBackStackEntryAsState()
    // Relaunches when the top back-stack entry changes, which cancels the old collector so only
    // the current entry's savedStateHandle is watched.
    LaunchedEffect(entry.value?.id) {
        val e = entry.value ?: return@LaunchedEffect
        val sa = e.savedStateHandle ?: return@LaunchedEffect
        // 收到非空的 catalog_vip_sync 后清空该值并递增计数
        sa.getStateFlow("catalog_vip_sync", "")
            .filter { it.isNotBlank() }
            .collect {
                // Writing blank back means the filter drops that reset emission, so each non-blank
                // write counts once, even a repeat of the same value.
                sa["catalog_vip_sync"] = ""
                vipSyncCounter++
            }
    }

    // Read once per comicId, so a cache entry filled later is not picked up until comicId changes.
    val cached = remember(comicId) { ComicDetailCache.getForComic(comicId) }
    val initialChapterNum = remember(cached, isSerializingHint, comicId) {
        resolveStatusAndTotal(isSerializingHint, cached, comicId)
    }
    val effectiveChapterId = ComicNavigation.resolveChapterId(navController, comicId, readChapterId)

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        TitleBarContent(
            title = "本书目录",
            leftIconPainter = painterResource(R.mipmap.A),
            onBackClick = { navController.popBackStack() },
            modifier = Modifier.statusBarsPadding(),
            iconSlotWidth = 64.dp,
        )
        ComicCatalogListContent(
            comicId = comicId,
            vipSyncCounter = vipSyncCounter,
            statusLabel = initialChapterNum.statusLabel,
            totalForDisplay = initialChapterNum.totalForDisplay,
            isDescending = isDescending,
            onDescendingChange = { isDescending = it },
            currentChapterId = effectiveChapterId,
            onChapterClick = { ch -> openComic(navController, comicId, ch) },
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .background(Color.White),
        )
    }
}

/** 依次取：状态 id → 缓存详情 → 章节目录 → 默认「目录」。 */
private fun resolveStatusAndTotal(statusId: Int?, cached: ComicDetailCache.Entry?, comicId: String): ComicCatalogInfo {
    val fromStatus = DramaMapper.statusLabel(statusId)
    // A hint that DramaMapper maps to a label wins outright with total 0, and the cache is never
    // consulted.
    if (fromStatus != null) return ComicCatalogInfo(fromStatus, 0)
    if (cached != null) {
        // If the cached isSerializing value maps to no label, serialOngoing chooses between the
        // ongoing and finished text.
        val label = DramaMapper.statusLabel(cached.content.isSerializing) ?: run {
            if (cached.content.serialOngoing) "连载中" else "已完结"
        }
        // For example, "12" gives 12, while a blank or non-numeric count falls back to the number
        // of cached chapters.
        val total = cached.content.updatedChapterCount.toIntOrNull() ?: cached.content.chapters.size
        return ComicCatalogInfo(label, total)
    }
    // Otherwise ChapterCatalog's status info is used, else the plain 目录 label with total 0.
    return ChapterCatalog.getStatusInfo(comicId = comicId)
        ?: ComicCatalogInfo("目录", 0)
}
