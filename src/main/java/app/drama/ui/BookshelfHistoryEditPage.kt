/*
 * Renders an edit screen for reading history, where the user picks entries grouped by date and
 * deletes them. The page snapshots HistoryManager.items once, flattens them into header and row
 * entries for a LazyColumn, and keeps the selection as an immutable set of comicIds in Compose
 * state. Small private accessors read and write the shared state holders, so click handlers, the
 * confirm dialog and the coroutines all act on the same values. Deleting goes through a confirm
 * dialog, then a coroutine removes the items, refreshes HistoryManager and pops the "history_edit"
 * route. The "完成" action pops the same route after an optional refresh.
 */
package app.drama.ui

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import app.cover.CoverAsyncImage
import app.reading.DateGroup
import app.reading.groupByDate
import app.reading.HistoryListItem
import app.reading.HistoryManager
import app.common.Toaster
import app.ui.components.SystemBarColors
import app.ui.dialog.ShowTwoButtonDialog
import app.ui.dialog.showLoadingDialog
import api.ApiCalls
import com.fendetra.view.R
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Page colors: colorHeader fills both the screen and the section headers, and colorOrange marks a
 * selected row's check circle.
 */
private val colorHeader = Color(0xFFF5F5F5)
private val colorOrange = Color(0xFFFF6620)
private val colorTextPrimary = Color(0xFF333333)
private val colorTextSecondary = Color(0xFF999999)
private val colorGray = Color(0xFF666666)

/**
 * Cover size and row height are shared, so the text column in each row lines up with the cover's
 * top and bottom edges.
 */
private val cardShape = RoundedCornerShape(8.dp)
private val coverWidth = 78.dp
private val rowHeight = 104.dp
private val footerHeight = 48.dp

/**
 * Owns all page state and passes the holders down to the helper functions below, which mutate them
 * from clicks and coroutines.
 */
@Composable
fun BookshelfHistoryEditPage(navController: NavController) {
    SystemBarColors(statusBarColor = Color.White, lightStatusIcons = true)
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Read once, when the page first composes; later changes to HistoryManager.items do not reach
    // this list while the page stays composed.
    val entries = remember { mutableStateOf(HistoryManager.items.toList()) }
    val selectedKeys = remember { mutableStateOf<Set<String>>(emptySet()) }
    // This value is part of every LazyColumn item key, so changing it would give every item a new
    // identity.
    val listRevision = remember { mutableIntStateOf(0) }
    // refreshHistory only calls HistoryManager.refresh when this flag is true; otherwise "完成" just
    // leaves the page.
    val needRefresh = remember { mutableStateOf(false) }
    val showDeleteDialog = remember { mutableStateOf(false) }
    val isDeleting = remember { mutableStateOf(false) }
    val isRefreshing = remember { mutableStateOf(false) }

    // Rebuilt on every recomposition from the current snapshot, so headers and rows always match
    // entries.
    val list = buildListEntries(entries.value)

    // False for an empty list, so the footer then reads "全选", and tapping it selects the empty
    // set.
    val allSelected =
        entries.value.isNotEmpty() && selectedKeys.value.containsAll(entries.value.map { it.comicId })

    // Drives both the gray delete label and whether the delete box is clickable at all.
    val noSelect = selectedKeys.value.isEmpty()

    // 统一 loading
    showLoadingDialog(
        isVisible = isDeleting.value || isRefreshing.value,
        message = if (isDeleting.value) "删除中…" else "刷新中…"
    )

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colorHeader)
            .statusBarsPadding()
    ) {
        // Title bar: the two weighted spacers center the selection count, which pushes "完成" to the
        // right edge.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.White)
                .padding(horizontal = 12.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Spacer(modifier = Modifier.weight(1f))
            Text(
                text = "已选择${selectedKeys.value.size}项",
                color = colorTextPrimary,
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium
            )
            Spacer(modifier = Modifier.weight(1f))
            Text(
                text = "完成",
                color = colorTextPrimary,
                fontSize = 14.sp,
                modifier = Modifier.clickable(enabled = !isRefreshing.value) {
                    // Disabled while a refresh runs, and refreshHistory also returns early, so a
                    // second tap cannot start another coroutine.
                    refreshHistory(scope, isRefreshing, context, navController, needRefresh)
                }
            )
        }
        HorizontalDivider(color = Color(0xFFEEEEEE))

        val listState = rememberLazyListState()
        // The weight takes the leftover height, which keeps the footer pinned below the list.
        LazyColumn(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .background(colorHeader),
            state = listState,
            contentPadding = PaddingValues(bottom = 8.dp)
        ) {
            buildLazyList(
                list = list,
                selectedKeys = selectedKeys,
                listRevision = listRevision
            )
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
                // Select-all is blocked while a delete or refresh is running, so the selection
                // cannot change underneath the delete coroutine.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .clickable(enabled = !isDeleting.value && !isRefreshing.value) {
                            toggleSelectAll(
                                allSelected = allSelected,
                                entries = entries,
                                selectedKeys = selectedKeys
                            )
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
                // The clickable modifier is only attached when something is selected and nothing
                // is running; otherwise the box ignores taps.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .then(
                            if (!noSelect && !isDeleting.value && !isRefreshing.value)
                                Modifier.clickable {
                                    showDeleteConfirm(selectedKeys, showDeleteDialog)
                                }
                            else Modifier
                        ),
                    contentAlignment = Alignment.Center
                ) {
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

    // Cancel and outside dismiss only hide the dialog; the selection is kept for another try.
    if (showDeleteDialog.value) {
        ShowTwoButtonDialog(
            message = "确定要删除所选内容？",
            leftButtonText = "取消",
            rightButtonText = "确定",
            rightButtonColor = Color(0xFFFF2222),
            onLeftButtonClick = { setDialogVisible(showDeleteDialog, false) },
            onDismissRequest = { setDialogVisible(showDeleteDialog, false) },
            onRightButtonClick = {
                deleteSelectedEntries(
                    scope, showDeleteDialog, selectedKeys, isDeleting,
                    context, navController
                )
            }
        )
    }
}

/**
 * Emits one Header followed by that group's rows for each group from groupByDate. For example, two
 * items from today and one from earlier become Header(Today), Row, Row, Header(Earlier), Row.
 */
private fun buildListEntries(items: List<HistoryListItem>): List<ListEntry> {
    val grouped = items.groupByDate()
    return grouped.flatMap { (group, list) ->
        buildList {
            add(ListEntry.Header(group))
            list.forEach { add(ListEntry.Row(it)) }
        }
    }
}

/**
 * Each row checks its own membership in the selection, so toggling one comicId restyles the rows
 * that read the new set.
 */
private fun LazyListScope.buildLazyList(
    list: List<ListEntry>,
    selectedKeys: MutableState<Set<String>>,
    listRevision: MutableIntState
) {
    // LazyColumn requires unique keys, so each comicId may appear only once in the list. No
    // content type is given, so headers and rows are not told apart for reuse.
    items(
        count = list.size,
        key = { idx -> entryKey(listRevision, list[idx]) },
        contentType = { null }
    ) { idx ->
        when (val e = list[idx]) {
            is ListEntry.Header -> HistoryEditSectionTitle(group = e.group)
            is ListEntry.Row -> {
                val isSelected = e.item.comicId in getSelectedKeys(selectedKeys)
                HistoryEditListRow(
                    item = e.item,
                    selected = isSelected,
                    onClick = {
                        toggleSelection(
                            selectedKeys = selectedKeys,
                            comicId = e.item.comicId
                        )
                    }
                )
            }
        }
    }
}

/**
 * Keys take the form "hdr_0_Today" or "row_0_<comicId>". The revision prefix separates keys across
 * revisions, and the hdr/row prefix keeps a header key from clashing with a row key.
 */
private fun entryKey(listRevision: MutableIntState, e: ListEntry): Any {
    val rev = getRevision(listRevision)
    return when (e) {
        is ListEntry.Header -> "hdr_${rev}_${e.group.name}"
        is ListEntry.Row -> "row_${rev}_${e.item.comicId}"
    }
}

/**
 * The delete box is only clickable with a non-empty selection; this check covers any other caller.
 */
private fun showDeleteConfirm(
    selectedKeys: MutableState<Set<String>>,
    showDeleteDialog: MutableState<Boolean>
) {
    if (getSelectedKeys(selectedKeys).isEmpty()) return
    setDialogVisible(showDeleteDialog, true)
}

private fun isPending(needRefresh: MutableState<Boolean>): Boolean {
    return needRefresh.value
}

private fun getEntries(entries: MutableState<List<HistoryListItem>>): List<HistoryListItem> {
    return entries.value
}

private fun getSelectedKeys(selectedKeys: MutableState<Set<String>>): Set<String> {
    return selectedKeys.value
}

private fun setSelectedKeys(selectedKeys: MutableState<Set<String>>, value: Set<String>) {
    selectedKeys.value = value
}

private fun isRefreshing(isRefreshing: MutableState<Boolean>): Boolean {
    return isRefreshing.value
}

/**
 * Internal, unlike the other accessors, so code elsewhere in the module can set this flag.
 */
internal fun setRefreshing(isRefreshing: MutableState<Boolean>, value: Boolean) {
    isRefreshing.value = value
}

private fun isDeleting(isDeleting: MutableState<Boolean>): Boolean {
    return isDeleting.value
}

private fun setDeleting(isDeleting: MutableState<Boolean>, value: Boolean) {
    isDeleting.value = value
}

private fun setDialogVisible(showDeleteDialog: MutableState<Boolean>, value: Boolean) {
    showDeleteDialog.value = value
}

private fun isDialogVisible(showDeleteDialog: MutableState<Boolean>): Boolean {
    return showDeleteDialog.value
}

private fun getRevision(listRevision: MutableIntState): Int {
    return listRevision.intValue
}

/**
 * Builds a new set instead of mutating the old one, so the state holder gets a different value and
 * recomposition follows. Tapping "a" with {"a","b"} selected leaves {"b"}.
 */
private fun toggleSelection(selectedKeys: MutableState<Set<String>>, comicId: String) {
    val newSet =
        if (comicId in getSelectedKeys(selectedKeys)) {
            getSelectedKeys(selectedKeys) - comicId
        } else {
            getSelectedKeys(selectedKeys) + comicId
        }
    setSelectedKeys(selectedKeys, newSet)
}

/**
 * Leaves the edit page, and refreshes history first only when needRefresh is set.
 */
private fun refreshHistory(
    scope: CoroutineScope,
    isRefreshing: MutableState<Boolean>,
    context: Context,
    navController: NavController,
    needRefresh: MutableState<Boolean>
) {
    // Guards against re-entry, because the flag is set before the coroutine starts.
    if (isRefreshing(isRefreshing)) return
    setRefreshing(isRefreshing, true)
    scope.launch {
        try {
            // A failure here is shown as a toast with the fallback text "刷新失败", and the finally
            // block still leaves the page.
            if (isPending(needRefresh)) HistoryManager.refresh()
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the coroutine ends as cancelled and is not reported as a
            // refresh error.
            throw e
        } catch (e: Exception) {
            Toaster.show(context, ApiCalls.errorMessage(e, "刷新失败"))
        } finally {
            // Pops the back stack up to and including the "history_edit" route, whether or not the
            // refresh succeeded.
            navController.popBackStack("history_edit", true)
        }
    }
}

/**
 * allSelected is computed during composition, so this acts on the state the user saw when tapping.
 * Select-all takes every comicId in the snapshot.
 */
private fun toggleSelectAll(
    allSelected: Boolean,
    entries: MutableState<List<HistoryListItem>>,
    selectedKeys: MutableState<Set<String>>
) {
    val newSet =
        if (allSelected) emptySet() else getEntries(entries).map { it.comicId }.toSet()
    setSelectedKeys(selectedKeys, newSet)
}

/**
 * Removes the selected entries, then refreshes and leaves the page. A removal failure keeps the
 * user on the page with the selection unchanged.
 */
private fun deleteSelectedEntries(
    scope: CoroutineScope,
    showDeleteDialog: MutableState<Boolean>,
    selectedKeys: MutableState<Set<String>>,
    isDeleting: MutableState<Boolean>,
    context: Context,
    navController: NavController
) {
    // The dialog is hidden first, so it is gone even when the early return below is taken.
    setDialogVisible(showDeleteDialog, false)
    // Copies the selection at confirm time, so the coroutine works on a fixed set of keys.
    val keys = getSelectedKeys(selectedKeys).toSet()
    if (keys.isEmpty()) return
    // While this is true, the loading dialog shows "删除中…" and both footer actions are disabled.
    setDeleting(isDeleting, true)
    scope.launch {
        try {
            // If this throws, the success toast, the refresh and the navigation are all skipped,
            // and only the "删除失败" toast appears.
            HistoryManager.removeItems(keys)
            Toaster.show(context, "删除成功")
            // The refresh has its own try, so a refresh failure after a successful delete still
            // shows a toast and leaves the page.
            try {
                HistoryManager.refresh()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Toaster.show(context, ApiCalls.errorMessage(e, "刷新失败"))
            }
            // Reached only after removeItems returns, whatever the refresh outcome.
            navController.popBackStack("history_edit", true)
        } catch (e: CancellationException) {
            // Rethrown so cancelling the scope is not reported as a delete failure.
            throw e
        } catch (e: Exception) {
            Toaster.show(context, ApiCalls.errorMessage(e, "删除失败"))
        } finally {
            // Runs on success, failure and cancellation alike, so the loading dialog and footer
            // never stay locked.
            setDeleting(isDeleting, false)
        }
    }
}

/**
 * The whole row is one click target that toggles selection; the check circle on the right only
 * shows the state.
 */
@Composable
internal fun HistoryEditListRow(
    item: HistoryListItem,
    selected: Boolean,
    onClick: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The gray background shows through until the cover loads, and clipping rounds both the
        // image and any overlay.
        Box(
            modifier = Modifier
                .width(coverWidth)
                .height(rowHeight)
                .clip(cardShape)
                .background(Color(0xFFE8E8E8))
        ) {
            CoverAsyncImage(
                model = item.coverImageUrl,
                contentDescription = item.title,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
            // Only items whose productType is 2 get the DramaCoverMarks overlay on the cover.
            if (item.productType == 2) {
                DramaCoverMarks()
            }
        }
        Spacer(modifier = Modifier.width(12.dp))
        // Fixed to the cover's height, so the weighted spacer below pushes updateLine to the
        // bottom edge.
        Column(
            modifier = Modifier
                .weight(1f)
                .height(rowHeight)
        ) {
            Text(
                text = item.title,
                color = colorTextPrimary,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            Spacer(modifier = Modifier.height(6.dp))
            Text(
                text = item.lastSeenLine,
                color = colorTextSecondary,
                fontSize = 12.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            Spacer(modifier = Modifier.weight(1f))
            Text(
                text = item.updateLine,
                color = colorTextSecondary,
                fontSize = 12.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
        // The fill and the border both turn colorOrange when selected, and a light gray border is
        // shown otherwise.
        Box(
            modifier = Modifier
                .size(22.dp)
                .clip(CircleShape)
                .background(
                    when {
                        selected -> colorOrange
                        else -> Color.White.copy(alpha = 0.92f)
                    }
                )
                .border(
                    width = 1.dp,
                    color = when {
                        selected -> colorOrange
                        else -> Color(0xFFCCCCCC)
                    },
                    shape = CircleShape
                ),
            contentAlignment = Alignment.Center
        ) {
            // One of two mipmap images is drawn inside the 22dp circle, depending on selection.
            if (selected) {
                Image(
                    painter = painterResource(R.mipmap.c),
                    contentDescription = null,
                    modifier = Modifier.size(20.dp)
                )
            } else {
                Image(
                    painter = painterResource(R.mipmap.v0),
                    contentDescription = null,
                    modifier = Modifier.size(20.dp)
                )
            }
        }
    }
}

/**
 * Uses a when expression over DateGroup with no else branch, so adding a DateGroup value requires
 * a label here.
 */
@Composable
private fun HistoryEditSectionTitle(group: DateGroup) {
    Text(
        text = when (group) {
            DateGroup.Today -> "今天"
            DateGroup.Yesterday -> "昨天"
            DateGroup.Earlier -> "更早"
        },
        modifier = Modifier
            .fillMaxWidth()
            .background(colorHeader)
            .padding(horizontal = 16.dp, vertical = 10.dp),
        color = colorTextPrimary,
        fontSize = 14.sp,
        fontWeight = FontWeight.Medium
    )
}
