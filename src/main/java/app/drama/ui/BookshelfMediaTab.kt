/*
 * Product-type filter shared by the bookshelf and history lists. It holds the tab labels in
 * display order, the mapping from a tab to the productType the server takes, and a row of
 * clickable text tabs. The row holds no state itself: the caller passes the selected tab and
 * receives the tapped one in onTabSelected.
 */
package app.drama.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Product-type filter of the bookshelf / history list: everything, comics only, dramas only.
 */
enum class BookshelfMediaTab(val label: String) {
    All("全部"),
    Comic("漫画"),
    Drama("漫剧")
}

/**
 * The productType sent to the server for a filter tab: comics are 1, dramas 2, All sends none.
 */
fun productTypeOf(tab: BookshelfMediaTab): Int? = when (tab) {
    BookshelfMediaTab.All -> null
    BookshelfMediaTab.Comic -> 1
    BookshelfMediaTab.Drama -> 2
}

/**
 * One text per enum entry, in declaration order. The selected tab is bold and dark grey, the rest
 * normal weight and light grey.
 */
@Composable
fun BookshelfMediaTabRow(
    selectedTab: BookshelfMediaTab,
    onTabSelected: (BookshelfMediaTab) -> Unit,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(24.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        BookshelfMediaTab.entries.forEach { tab ->
            val isSelected = tab == selectedTab
            Text(
                text = tab.label,
                modifier = Modifier.clickable { onTabSelected(tab) },
                color = if (isSelected) Color(0xFF333333) else Color(0xFF999999),
                fontSize = 14.sp,
                fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
                lineHeight = 14.sp
            )
        }
    }
}
