/*
 * Renders one home-feed module as a card: a header with an optional view-all action, a 12dp gap,
 * then the module's cells in a grid of four columns. The public composable splits the cell list
 * into rows and places each cell in an equal-width slot. The private cell composable draws a cover
 * image, a title and a subtitle, and passes taps back to the module's item callback.
 */
package ui.page.mixed

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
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
 * Used as the subtitle text colour in each cell, not as a background.
 */
private val backgroundColor =
    Color(0xFF999999)

@Composable
private fun GridFourCell(
    cell: MixedGridCell,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    // The clickable sits on the whole column, so the image and both text lines share one tap
    // target.
    Column(
        modifier = modifier.clickable(onClick = onClick)
    ) {
        // Height follows width through the fixed aspect ratio: a 100dp-wide cell gets a cover
        // about 151dp tall, so covers in a row line up.
        CoverAsyncImage(
            model = cell.coverUrl,
            contentDescription = cell.title,
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(0.6603774f)
                .clip(RoundedCornerShape(8.dp))
        )
        // Title and subtitle each stay on one line and are cut with an ellipsis, so long text
        // never changes the cell height.
        Text(
            text = cell.title,
            color = Color(0xFF333333),
            fontSize = 16.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(top = 4.dp)
        )
        Text(
            text = cell.subtitle,
            color = backgroundColor,
            fontSize = 14.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(top = 0.dp)
        )
    }
}

@Composable
internal fun MixedChannelGridFourColumn(
    module: HomeModule.GridFourColumn,
    modifier: Modifier = Modifier
) {
    MixedChannelCard(modifier = modifier) {
        MixedChannelModuleHeader(
            title = module.moduleTitle,
            onViewAll = module.onViewAll,
            showViewAll = module.showViewAll,
            viewAllText = module.viewAllLabel
        )
        Spacer(modifier = Modifier.height(12.dp))
        // With 10 cells, chunked(4) gives rows of 4, 4 and 2; an empty list gives no rows, so only
        // the header shows.
        val rows = module.cells.chunked(4)
        Column(
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start
        ) {
            rows.forEach { row ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // 标准 4 列网格：每个单元 weight(1f) = 宽度 1/4；不足一整行时空列也保留 1/4，左列仍是每格 1/4 宽（仅右侧留白）。
                    val padded = row + List<MixedGridCell?>(4 - row.size) { null }
                    // A row of 2 cells gets 4 - 2 = 2 nulls appended, so each row always has
                    // exactly four slots.
                    padded.forEach { cell ->
                        when (cell) {
                            // A weighted Spacer takes the empty slot's quarter, so the real cells
                            // keep the same width as in full rows.
                            null -> Spacer(modifier = Modifier.weight(1f))
                            else -> GridFourCell(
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
