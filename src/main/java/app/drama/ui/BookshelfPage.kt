/*
 * Bookshelf tab content backed by BookshelfStore. A LaunchedEffect keyed on the product filter and
 * a retry counter asks the store for the shelf. The composable then shows one of three things from
 * the store's items: an empty state (with retry after a failure), a 3-column grid, or a list. In
 * the grid and the list, a footer is added while BookshelfStore.canLoad holds, and composing that
 * footer asks the store for the next page. Taps on works are handled by LazyGridButtonItem and
 * LazyListItemContent, built once per composition from the same items, scope and navigation.
 */
package app.drama.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import app.reading.BookshelfStore
import app.ui.components.DukeEmptyState
import app.ui.components.LoadingIndicator
import com.fendetra.view.R

/**
 * The bookshelf list (BookshelfStore), as a 3-column grid or a list. mediaTab filters by product
 * type (null is all); a tap opens the work at its last-read chapter (LazyGridButtonItem /
 * LazyListItemContent); when onEditClick is given, an "编辑" entry calls it.
 */
@Composable
fun BookshelfPage(
    modifier: Modifier?,
    bottomContentPadding: Dp,
    navController: NavController,
    mediaTab: BookshelfMediaTab?,
    onEditClick: (() -> Unit)?,
    gridMode: Boolean
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val items = BookshelfStore.items
    // A null tab and the All tab both give null here.
    val productType = mediaTab?.let { productTypeOf(it) }
    // Keyed on productType, so switching the filter also clears an old failure.
    var loadFailed by remember(productType) { mutableStateOf(false) }
    // Bumped by a tap on the failed empty state; it is a key of the load effect, so each bump
    // reruns the load.
    var retryKey by remember { mutableStateOf(0) }

    // The shelf reloads when the filter differs from the loaded one or nothing is loaded yet.
    LaunchedEffect(productType, retryKey) {
        // Cleared first, so while the request runs the empty state reads 暂无相关内容 and its retry tap
        // is disabled.
        loadFailed = false
        // A null productType is passed to the store as -1. Any exception, including a network
        // error, marks the load as failed rather than crashing.
        loadFailed = runCatching { BookshelfStore.requestChapter(productType ?: -1, force = false) }.isFailure
    }

    Column(modifier = (modifier ?: Modifier).fillMaxSize()) {
        // The 编辑 entry appears only when a handler was given and the shelf has works, so an empty
        // shelf cannot open the edit page.
        if (onEditClick != null && items.isNotEmpty()) {
            Text(
                text = "编辑",
                fontSize = 14.sp,
                color = Color(0xFF333333),
                modifier = Modifier
                    .align(Alignment.End)
                    .padding(horizontal = 16.dp, vertical = 8.dp)
                    .clickable(onClick = onEditClick)
            )
        }
        if (items.isEmpty()) {
            Box(modifier = Modifier.fillMaxSize()) {
                // The message and the clickability both follow loadFailed; without a failure the
                // empty state ignores taps.
                DukeEmptyState(
                    message = if (loadFailed) "加载失败，点击重试" else "暂无相关内容",
                    modifier = Modifier
                        .fillMaxWidth()
                        .wrapContentHeight()
                        .align(Alignment.Center)
                        .clickable(enabled = loadFailed) { retryKey++ },
                    iconRes = R.mipmap.E0,
                )
            }
        } else if (gridMode) {
            // Cell renderer for the grid, shared by every index.
            val cell = LazyGridButtonItem(items, scope, context, navController)
            LazyVerticalGrid(
                columns = GridCells.Fixed(3),
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(
                    start = 16.dp,
                    top = 4.dp,
                    end = 16.dp,
                    bottom = 8.dp + bottomContentPadding
                ),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // Items are keyed by the work's id; ids must be unique or the lazy grid throws.
                items(count = items.size, key = { items[it].id }) { index ->
                    with(cell) { Content(index) }
                }
                // Reaching the footer loads the next page.
                if (BookshelfStore.canLoad) {
                    // The footer spans the full line of 3 columns.
                    item(key = "loading_footer", span = { GridItemSpan(maxLineSpan) }) {
                        // Keyed on items.size: each page that adds items reruns the load while the
                        // footer is still on screen. A load that adds nothing leaves the size
                        // unchanged, so it does not loop.
                        LaunchedEffect(items.size) { BookshelfStore.loadShelf() }
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(vertical = 12.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            LoadingIndicator(modifier = Modifier.size(24.dp))
                        }
                    }
                }
            }
        } else {
            // Row renderer for the list, the same kind of cell as the grid uses, built from the
            // same inputs.
            val row = LazyListItemContent(items, scope, context, navController)
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(bottom = 8.dp + bottomContentPadding)
            ) {
                items(count = items.size, key = { items[it].id }) { index ->
                    with(row) { Content(index) }
                }
                if (BookshelfStore.canLoad) {
                    // Same paging trigger as in the grid footer, keyed on items.size.
                    item(key = "loading_footer") {
                        LaunchedEffect(items.size) { BookshelfStore.loadShelf() }
                        BookshelfSingletons.devModeClickLambda(this)
                    }
                }
            }
        }
    }
}
