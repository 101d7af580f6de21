/*
 * Shows a comic's chapter list in a modal bottom sheet that opens fully expanded. A tapped chapter
 * goes either to a caller-supplied item handler or to the comic and chapter id callback. The outer
 * composable resolves the catalog status, holds the sort-order flag and builds the sheet. The
 * inner composable lays out a fixed-height column around the shared list content. The sort flag
 * lives in the outer function and is passed down together with its setter, so the list reads and
 * toggles it without owning it.
 */
package app.ui.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.catalog2.ChapterCatalog
import app.catalog2.ComicCatalogInfo
import app.reader.ComicChapterListItem
import app.ui.components.ClearSystemDimBehind
import app.ui.components.overlayOnWindowContent
import app.ui.components.modalBottomSheetScrimColor
import ui.comic.ComicCatalogListContent

/** 漫画章节目录底部弹窗，visible 为 false 时不显示 */
@Composable
fun ComicCatalogBottomSheet(
    visible: Boolean,
    onDismissRequest: () -> Unit,
    comicId: String,
    currentChapterId: String,
    onOpenFullCatalog: () -> Unit,
    onChapterPicked: (comicId: String, chapterId: String) -> Unit,
    onChapterSelected: ((ComicChapterListItem) -> Unit)? = null,
    catalogInfo: ComicCatalogInfo? = null
) {
    if (!visible) return

    // An explicit catalogInfo wins; otherwise the status is looked up once per comicId and cached,
    // and a null lookup falls back to a plain label with a total of 0.
    val info = catalogInfo ?: remember(comicId) { ChapterCatalog.getStatusInfo(comicId) }
        ?: ComicCatalogInfo(statusLabel = "目录", totalForDisplay = 0)
    // The sort flag starts false (ascending) and resets whenever comicId changes, because it is
    // keyed on comicId.
    val catalogSheetEnabled = remember(comicId) { mutableStateOf(false) }
    // The sheet opens straight to full height and has no half-expanded stop.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // This style is rebuilt on every recomposition; turning font padding off removes the extra
    // space above and below the glyphs.
    val listTextStyle = TextStyle(color = Color(0xFFFF7700), fontSize = 14.sp, platformStyle = PlatformTextStyle(includeFontPadding = false))

    val catalogSheetScrim: Color = modalBottomSheetScrimColor()

    ModalBottomSheet(
        onDismissRequest = onDismissRequest,
        sheetState = sheetState,
        shape = RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp),
        containerColor = Color.White,
        scrimColor = catalogSheetScrim,
        dragHandle = null
    ) {
        ClearSystemDimBehind()
        // When onChapterSelected is supplied it takes precedence, and onChapterPicked is then
        // never called.
        ComicCatalogBottomSheetContent(
            comicId = comicId,
            catalogInfo = info,
            listTextStyle = listTextStyle,
            catalogSheetEnabled = catalogSheetEnabled.value,
            onEnabledChange = { catalogSheetEnabled.value = it },
            currentChapterId = currentChapterId,
            onOpenFullCatalog = onOpenFullCatalog,
            onChapterPicked = { chapter ->
                if (onChapterSelected != null) onChapterSelected(chapter)
                else onChapterPicked(comicId, chapter.id)
            }
        )
    }
}

/**
 * Lays out a column that is 520dp tall, padded above the navigation bar, with the list filling the
 * remaining height through weight(1f).
 */
@Composable
fun ComicCatalogBottomSheetContent(
    comicId: String,
    catalogInfo: ComicCatalogInfo,
    listTextStyle: TextStyle,
    catalogSheetEnabled: Boolean,
    onEnabledChange: (Boolean) -> Unit,
    currentChapterId: String,
    onOpenFullCatalog: () -> Unit,
    onChapterPicked: (ComicChapterListItem) -> Unit
) {
    Column(
        modifier = Modifier
                .fillMaxWidth()
                .height(520.dp)
                .navigationBarsPadding()
                .overlayOnWindowContent(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The list reads catalogSheetEnabled as its descending flag and writes changes back
        // through onEnabledChange.
        ComicCatalogListContent(
            comicId = comicId,
            statusLabel = catalogInfo.statusLabel,
            totalForDisplay = catalogInfo.totalForDisplay,
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .background(Color.White),
            isDescending = catalogSheetEnabled,
            onDescendingChange = onEnabledChange,
            currentChapterId = currentChapterId,
            onChapterClick = onChapterPicked
        )
    }
}
