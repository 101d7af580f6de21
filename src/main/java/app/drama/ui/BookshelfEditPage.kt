/*
 * Full-screen multi-delete page for the bookshelf. It works on a snapshot of BookshelfStore.items,
 * keeps the chosen works as a set of comicIds in selectedKeys, and drives the header count, the
 * select-all toggle and the delete button from that set. Delete first asks for confirmation in a
 * two-button dialog, then hands off to deleteSelectedComics. That function sets isDeleting, which
 * shows the loading dialog and disables the buttons until the store call ends. On success the page
 * pops itself. On failure it stays open with the selection kept.
 */
package app.drama.ui

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import app.reading.BookshelfStore
import app.common.Toaster
import app.ui.components.SystemBarColors
import app.ui.dialog.ShowTwoButtonDialog
import app.ui.dialog.showLoadingDialog
import api.ApiCalls
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private val colorHeader = Color(0xFFF5F5F5)
private val colorTextPrimary = Color(0xFF333333)
private val colorTextSecondary = Color(0xFF999999)

/**
 * Fixed height of the select-all / delete footer row.
 */
private val footerHeight = 48.dp

/**
 * Bookshelf multi-delete page (route "bookshelf_edit"), laid out like BookshelfHistoryEditPage:
 * the selected works are removed through BookshelfStore.removeComics, then the shelf is reloaded
 * and the page closes.
 */
@Composable
fun BookshelfEditPage(navController: NavController) {
    // White status bar with light status icons while this page is shown.
    SystemBarColors(statusBarColor = Color.White, lightStatusIcons = true)
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The shelf is copied once when the page is first composed.
    val entries = remember { mutableStateOf(BookshelfStore.items.toList()) }
    // Selection is keyed by comicId, while list rows are keyed by the entry's id.
    val selectedKeys = remember { mutableStateOf<Set<String>>(emptySet()) }
    val showDeleteDialog = remember { mutableStateOf(false) }
    val isDeleting = remember { mutableStateOf(false) }

    // True only when there is at least one entry and every entry's comicId is selected, so an
    // empty shelf never reads as all selected. Example: 3 entries with 3 selected gives true, and
    // the footer shows 取消全选.
    val allSelected =
        entries.value.isNotEmpty() && selectedKeys.value.containsAll(entries.value.map { it.comicId })
    // Drives the greyed delete label and whether the delete box is clickable at all.
    val noSelect = selectedKeys.value.isEmpty()

    // Stays up for as long as isDeleting is true, which deleteSelectedComics sets and clears.
    showLoadingDialog(isVisible = isDeleting.value, message = "删除中…")

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colorHeader)
            .statusBarsPadding()
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.White)
                .padding(horizontal = 12.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Spacer(modifier = Modifier.weight(1f))
            // Header count of the selected works, e.g. 已选择2项.
            Text(
                text = "已选择${selectedKeys.value.size}项",
                color = colorTextPrimary,
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium
            )
            Spacer(modifier = Modifier.weight(1f))
            // 完成 leaves without deleting; it is disabled while a delete is running.
            Text(
                text = "完成",
                color = colorTextPrimary,
                fontSize = 14.sp,
                modifier = Modifier.clickable(enabled = !isDeleting.value) {
                    // Pops back up to and including this route, so the page closes even when other
                    // entries sit above it.
                    navController.popBackStack("bookshelf_edit", true)
                }
            )
        }
        HorizontalDivider(color = Color(0xFFEEEEEE))

        val listState = rememberLazyListState()
        LazyColumn(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .background(colorHeader),
            state = listState,
            contentPadding = PaddingValues(bottom = 8.dp)
        ) {
            // Row keys use the entry id with a row_ prefix; Compose requires them to be unique
            // within the list.
            items(
                count = entries.value.size,
                key = { idx -> "row_${entries.value[idx].id}" },
                contentType = { null }
            ) { idx ->
                val item = entries.value[idx]
                // Rows reuse the history edit row, fed with the shelf work turned into a history
                // item; a tap flips this work's selection.
                HistoryEditListRow(
                    item = item.asHistoryItem(),
                    selected = item.comicId in selectedKeys.value,
                    onClick = { toggleSelection(selectedKeys, item.comicId) }
                )
            }
        }

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.White)
        ) {
            HorizontalDivider(color = Color(0xFFEEEEEE))
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(footerHeight)
            ) {
                // Select-all toggle: from all selected it clears the set; otherwise it selects
                // every comicId. An empty list yields an empty set.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .clickable(enabled = !isDeleting.value) {
                            selectedKeys.value =
                                if (allSelected) emptySet() else entries.value.map { it.comicId }.toSet()
                        },
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = if (allSelected) "取消全选" else "全选",
                        color = colorTextPrimary,
                        fontSize = 16.sp,
                        textAlign = TextAlign.Center
                    )
                }
                VerticalDivider(
                    modifier = Modifier.fillMaxHeight(),
                    color = Color(0xFFEEEEEE)
                )
                // Delete only reacts when something is selected and no delete is running.
                // Otherwise no clickable modifier is added, so the box ignores taps.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .then(
                            if (!noSelect && !isDeleting.value)
                                Modifier.clickable { showDeleteDialog.value = true }
                            else Modifier
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    // Grey at half alpha with nothing selected, red otherwise.
                    Text(
                        text = "删除",
                        color = if (noSelect) colorTextSecondary.copy(alpha = 0.5f) else Color(
                            0xFFFF4444
                        ),
                        fontSize = 16.sp,
                        textAlign = TextAlign.Center
                    )
                }
            }
        }
    }

    // Confirmation dialog: cancel and dismiss only hide it; confirm starts the delete.
    if (showDeleteDialog.value) {
        ShowTwoButtonDialog(
            message = "确定要删除所选内容？",
            leftButtonText = "取消",
            rightButtonText = "确定",
            rightButtonColor = Color(0xFFFF2222),
            onLeftButtonClick = { showDeleteDialog.value = false },
            onDismissRequest = { showDeleteDialog.value = false },
            onRightButtonClick = {
                deleteSelectedComics(
                    scope, showDeleteDialog, selectedKeys, isDeleting,
                    context, navController
                )
            }
        )
    }
}

/**
 * Adds the comicId when absent and removes it when present, always writing a new set so the state
 * change is observed.
 */
private fun toggleSelection(selectedKeys: MutableState<Set<String>>, comicId: String) {
    selectedKeys.value =
        if (comicId in selectedKeys.value) selectedKeys.value - comicId else selectedKeys.value + comicId
}

/**
 * Runs the confirmed delete in the page's coroutine scope; the other parameters are the page's own
 * state holders and navigation.
 */
private fun deleteSelectedComics(
    scope: CoroutineScope,
    showDeleteDialog: MutableState<Boolean>,
    selectedKeys: MutableState<Set<String>>,
    isDeleting: MutableState<Boolean>,
    context: Context,
    navController: NavController
) {
    // The dialog is hidden before anything else, so it never stays open over the loading dialog.
    showDeleteDialog.value = false
    // Snapshot of the selection at confirm time; later taps cannot change what is deleted.
    val keys = selectedKeys.value.toSet()
    if (keys.isEmpty()) return
    // Set before launching, so the buttons are disabled from the next frame.
    isDeleting.value = true
    scope.launch {
        try {
            BookshelfStore.removeComics(keys)
            Toaster.show(context, "删除成功")
            // The shelf is reloaded before the page is popped, so the tab underneath shows the
            // list without the removed works.
            BookshelfStore.refreshOnResume()
            navController.popBackStack("bookshelf_edit", true)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Toaster.show(context, ApiCalls.errorMessage(e, "删除失败"))
        } finally {
            // Cleared on every outcome, including cancellation, so the loading dialog never stays
            // up.
            isDeleting.value = false
        }
    }
}
