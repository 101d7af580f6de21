/*
 * Renders a clickable recommendation card from a HomeModule.RecommendHorizontal. It shows an
 * optional bold label, then a row with the title and an optional summary on the left and a 120×60
 * dp thumbnail on the right, then a footer row with two grey texts at the two edges. A tap
 * anywhere on the card calls the module's onCardClick. Every text is held to one or two lines with
 * an ellipsis, so long data cannot stretch the card past those limits.
 */
package ui.page.mixed

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.cover.CoverAsyncImage
import app.cover.CoverShape
import app.grid.HomeModule

@Composable
internal fun MixedChannelRecommendHorizontal(
    module: HomeModule.RecommendHorizontal,
    modifier: Modifier = Modifier
) {
    // The click handler is chained onto the caller's modifier, so any size or padding the caller
    // passes applies together with a tap target that covers the whole card.
    MixedChannelCard(
        modifier = modifier.clickable(onClick = module.onCardClick)
    ) {
        // A blank or whitespace-only label is skipped entirely instead of being drawn as an empty
        // line.
        if (module.recommendLabel.isNotBlank()) {
            Text(
                text = module.recommendLabel,
                color = Color(0xFF333333),
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = if (module.recommendLabel.isNotBlank()) 12.dp else 0.dp),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // Weight 1f gives the text column all the width left after the 10 dp spacer and the
            // fixed 120 dp image, so a long title ellipsizes instead of pushing the image out of
            // the row.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = module.bookTitle,
                    color = Color(0xFF333333),
                    fontSize = 14.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                // The summary uses the same blank check as the label, and two lines at a 16 sp
                // line height cap it at about 32 sp tall.
                if (module.summary.isNotBlank()) {
                    Text(
                        text = module.summary,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                        color = Color(0xFF333333),
                        fontSize = 14.sp,
                        lineHeight = 16.sp,
                        modifier = Modifier.padding(top = 8.dp)
                    )
                }
            }
            Spacer(modifier = Modifier.width(10.dp))
            CoverAsyncImage(
                model = module.thumbnailUrl,
                contentDescription = module.bookTitle,
                modifier = Modifier
                    .size(width = 120.dp, height = 60.dp)
                    .clip(RoundedCornerShape(4.dp)),
                shape = CoverShape.Square,
                placeholderSize = 60.dp
            )
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Text(
                text = module.footerLeft,
                color = Color(0xFF999999),
                fontSize = 12.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f)
            )
            Text(
                text = module.footerRight,
                color = Color(0xFF999999),
                fontSize = 12.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.padding(start = 8.dp)
            )
        }
    }
}
