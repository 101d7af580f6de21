/*
 * Lays out up to six comic items as two rows of three equal-width cells and passes a click on any
 * filled cell back to the caller. Items past the sixth are dropped, and missing positions become
 * blank spacers so each row always keeps three columns. Gaps between columns come from spacedBy,
 * and a single Spacer separates the two rows.
 */
package ui.comic

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.reader.ComicGridItem

/**
 * 「猜你喜欢」2 行 × 3 列：复用 [comicGridItemCard]，整格 [Modifier.weight] 等分，与整页 [padding] 对齐屏幕。
 * 用 [Arrangement.spacedBy] 在单元格之间固定水平间距（**不**用空格子补「假间隙」）。
 * 行与行之间用显式 [Spacer]。
 * 单元格顶对齐。
 */
@Composable
fun GuessYouLikeGrid(
    items: List<ComicGridItem>,
    onItemClick: (ComicGridItem) -> Unit,
    modifier: Modifier = Modifier,
    /** 相对 [modifier] 再横向留白。 */
    horizontalPadding: Dp = 0.dp,
    /** 第 1 行与第 2 行之间的垂直间距。 */
    verticalSpacing: Dp = 10.dp,
    /** 同一行内相邻格之间的水平间距。 */
    horizontalSpacing: Dp = 10.dp,
) {
    // Caps the grid at six entries; with four items, for example, positions 4 and 5 resolve to
    // null further down and render as blanks.
    val cells = items.take(6)
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = horizontalPadding),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The row count is fixed at two whatever the item count, so an empty list still produces
        // two rows of blank cells.
        for (row in 0 until 2) {
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(horizontalSpacing),
                verticalAlignment = Alignment.Top,
            ) {
                for (col in 0 until 3) {
                    // Row-major position: row 1, col 2 gives 1 * 3 + 2 = 5, the last of the six
                    // cells.
                    val index = row * 3 + col
                    val item = cells.getOrNull(index)
                    // Every box, filled or empty, gets weight 1, so the width left after the two
                    // horizontal gaps is split into exact thirds and card width does not depend on
                    // how many items exist.
                    Box(
                        modifier = Modifier.weight(1f),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        // Keyed by cell position rather than by item identity.
                        key(index) {
                            if (item != null) {
                                ComicGridItemCard(
                                    item = item,
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .clickable { onItemClick(item) },
                                )
                            } else {
                                // 空占位仍占满整格，与上方 weight 对齐；左右间距已由 spacedBy 提供
                                Spacer(Modifier.fillMaxWidth())
                            }
                        }
                    }
                }
            }
            // Adds the gap only after the first row, so nothing trails below the second row.
            if (row < 1) {
                Spacer(Modifier.height(verticalSpacing))
            }
        }
    }
}
