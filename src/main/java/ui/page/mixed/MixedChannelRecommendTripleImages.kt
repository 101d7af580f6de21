/*
 * Builds a home-feed card from one HomeModule.RecommendTripleImages: an optional label, a one-line
 * book title, a row of three cover images and a two-part footer. Module fields go straight into
 * Text and CoverAsyncImage, and the card's click calls module.onCardClick. The image URLs are
 * first padded or cut to exactly three entries, so the image row keeps the same layout whatever
 * the module holds.
 */
package ui.page.mixed

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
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

/**
 * Clickable is added to the caller's modifier, so any modifier passed in is kept and the whole
 * card, images included, is one click target.
 */
@Composable
fun MixedChannelRecommendTripleImages(
    module: HomeModule.RecommendTripleImages,
    modifier: Modifier = Modifier
) {
    // Always show three slots, repeating the available images (or empty placeholders).
    val displayImages = module.imageUrls.take(3).let { images ->
        when (images.size) {
            // An empty URL list gives three null models, one for each image slot.
            0 -> listOf(null, null, null)
            // A single URL fills every slot, e.g. [a] becomes [a, a, a].
            1 -> listOf(images[0], images[0], images[0])
            // With two URLs the last one repeats, e.g. [a, b] becomes [a, b, b].
            2 -> listOf(images[0], images[1], images[1])
            else -> images.take(3)
        }
    }
    MixedChannelCard(modifier = modifier.clickable(onClick = module.onCardClick)) {
        // The label is left out when it is blank or only whitespace; the title's top padding
        // checks the same condition, so the two must change together.
        if (!module.recommendLabel.isBlank()) {
            Text(
                text = module.recommendLabel,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                color = Color(0xFF333333),
                maxLines = 3,
                overflow = TextOverflow.Ellipsis
            )
        }
        // Top padding is 0.dp when no label is shown, so the title sits at the top of the card;
        // otherwise 10.dp separates it from the label.
        Text(
            text = module.bookTitle,
            modifier = Modifier.padding(top = if (module.recommendLabel.isBlank()) 0.dp else 10.dp),
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold,
            color = Color(0xFF333333),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Each image gets weight 1f, so the three share the row width equally after the 6.dp
            // gaps; its height then comes from the fixed aspect ratio.
            displayImages.forEach { imageUrl ->
                CoverAsyncImage(
                    model = imageUrl,
                    contentDescription = module.bookTitle,
                    modifier = Modifier
                        .weight(1f)
                        .aspectRatio(1.4848485f)
                        .clip(RoundedCornerShape(4.dp)),
                    shape = CoverShape.Square,
                    placeholderSize = 60.dp
                )
            }
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 10.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Weight 1f lets the left footer take the leftover width and ellipsize, while the
            // right footer keeps its own width and stays 8.dp away.
            Text(
                text = module.footerLeft,
                modifier = Modifier.weight(1f),
                fontSize = 12.sp,
                color = Color(0xFF999999),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            Text(
                text = module.footerRight,
                modifier = Modifier.padding(start = 8.dp),
                fontSize = 12.sp,
                color = Color(0xFF999999),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}
