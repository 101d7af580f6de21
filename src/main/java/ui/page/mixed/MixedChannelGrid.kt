/*
 * Renders a home module as a two-column grid of wide cover cards inside a channel card, under a
 * header built from the module's title and view-all settings. The module's cells are split into
 * rows of two, and each row shares its width equally between its slots. Each cell shows a cover
 * image, a one-line title and a one-line subtitle, and reports taps through the module's
 * onItemClick callback.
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
import app.grid.HomeModule.GridTwoColumnWide
import app.grid.MixedGridCell

/**
 * Opaque gray (ARGB hex) used for the subtitle line of every cell.
 */
private val subtitleColor = Color(0xFF999999)

@Composable
private fun GridWideCell(
    cell: MixedGridCell,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    Column(
        modifier = modifier.clickable(onClick = onClick),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Height follows width at a 1.875 ratio, so a 160dp-wide cell gets an image about 85.3dp
        // tall, with its corners clipped.
        CoverAsyncImage(
            model = cell.coverUrl,
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(1.875f)
                .clip(RoundedCornerShape(8.dp)),
            contentDescription = cell.title
        )
        // Title and subtitle are each cut to one line with an ellipsis, so cells in the same row
        // keep the same text height.
        Text(
            text = cell.title,
            color = Color(0xFF333333),
            fontSize = 14.sp,
            modifier = Modifier.padding(top = 8.dp),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        Text(
            text = cell.subtitle,
            color = subtitleColor,
            fontSize = 12.sp,
            modifier = Modifier.padding(top = 0.dp),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}

@Composable
fun MixedChannelGridTwoColumnWide(module: GridTwoColumnWide, modifier: Modifier = Modifier) {
    MixedChannelCard(modifier = modifier) {
        // For example, 5 cells give rows of sizes 2, 2 and 1, while an empty list gives no rows,
        // leaving only the header and spacer.
        val rows = module.cells.chunked(2)
        MixedChannelModuleHeader(
            title = module.moduleTitle,
            onViewAll = module.onViewAll,
            showViewAll = module.showViewAll,
            viewAllText = module.viewAllLabel
        )
        Spacer(modifier = Modifier.height(12.dp))
        Column(
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // A last row of one cell gets 2 - 1 = 1 null slot, and full rows get none.
            rows.forEach { rowCells ->
                // Pad a short last row with empty slots so cells keep equal width
                val filledRow = rowCells + List(2 - rowCells.size) { null }
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    filledRow.forEach { cell ->
                        if (cell != null) {
                            // With weight 1 on both slots, the row width minus the 10dp gap is
                            // split in half.
                            GridWideCell(
                                cell = cell,
                                modifier = Modifier.weight(1f),
                                onClick = { module.onItemClick(cell) }
                            )
                        } else {
                            // The empty slot takes the same weight, so a lone cell stays half
                            // width instead of stretching across the row.
                            Spacer(modifier = Modifier.weight(1f))
                        }
                    }
                }
            }
        }
    }
}
