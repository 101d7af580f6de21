/*
 * Draws one home-page module as a card with a header and a grid of cover cells laid out three to a
 * row. The module's cells are split into rows of three, and each row is a weighted Row of cells,
 * so every column gets the same width. A module with no cells shows a short placeholder text in
 * place of the grid. Taps on a cell go to the module's onItemClick with that cell.
 */
package ui.page.mixed

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.cover.CoverAsyncImage
import app.grid.HomeModule
import app.grid.MixedGridCell

/**
 * Shared by the cell subtitles and the empty-module placeholder, so both text styles stay in step.
 */
private val captionColor = Color(0xFF999999)

/**
 * The caller's modifier carries the weight that sets this cell's column width, and the whole
 * column, image and text included, is the tap target.
 */
@Composable
private fun GridThreeCell(
    cell: MixedGridCell,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    val titleColor = Color(0xFF333333)
    Column(
        modifier = modifier.clickable { onClick() },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // aspectRatio takes width over height, so a value below one makes the cover taller than
        // wide; its height follows from the column width set by fillMaxWidth.
        CoverAsyncImage(
            model = cell.coverUrl,
            contentDescription = cell.title,
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(0.71014494f)
                .clip(RoundedCornerShape(8.dp))
        )
        // Title and subtitle are each held to one ellipsized line, so long text cannot make one
        // cell taller than its neighbours.
        Text(
            text = cell.title,
            modifier = Modifier.padding(top = 4.dp),
            fontSize = 14.sp,
            color = titleColor,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        Text(
            text = cell.subtitle,
            fontSize = 12.sp,
            color = captionColor,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}

@Composable
fun MixedChannelGridThreeColumn(
    module: HomeModule.GridThreeColumn,
    modifier: Modifier = Modifier,
) {
    MixedChannelCard(modifier = modifier) {
        MixedChannelModuleHeader(
            title = module.moduleTitle,
            onViewAll = module.onViewAll,
            showViewAll = module.showViewAll,
            viewAllText = module.viewAllLabel,
        )
        Spacer(Modifier.height(12.dp))
        // With no cells, only the placeholder is drawn and no rows are built.
        if (module.cells.isEmpty()) {
            Text(
                text = "暂无数据",
                modifier = Modifier.padding(vertical = 8.dp),
                fontSize = 13.sp,
                color = captionColor,
            )
        } else {
            // chunked keeps the order and leaves any remainder in the last row: seven cells give
            // rows of 3, 3 and 1.
            val rows = module.cells.chunked(3)
            Column(
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                rows.forEach { rowCells ->
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // Pad the last row with empty slots so every row keeps three equal columns
                        val padded = rowCells + List(3 - rowCells.size) { null }
                        padded.forEach { cell ->
                            if (cell == null) {
                                // A weighted Spacer takes a padded slot's share of the width, so a
                                // lone last cell keeps a third of the row instead of filling it.
                                Spacer(Modifier.weight(1f))
                            } else {
                                // The click lambda captures this cell, so the handler gets the
                                // tapped item.
                                GridThreeCell(
                                    cell = cell,
                                    modifier = Modifier.weight(1f),
                                    onClick = { module.onItemClick(cell) }
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
