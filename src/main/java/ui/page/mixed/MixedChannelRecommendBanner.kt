/*
 * Shows a recommend-banner home module inside the shared card: an optional label, the book title,
 * a 2:1 cover image and a footer row with two captions. Tapping anywhere on the card calls
 * module.onCardClick. All text and the image URL come straight from the module, and nothing is
 * stored here.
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
 * 推荐栏目头图显示组件。
 */
@Composable
fun MixedChannelRecommendBanner(
    module: HomeModule.RecommendBanner,
    modifier: Modifier = Modifier,
) {
    // clickable is added to the caller's modifier, so the tap area covers the whole card, padding
    // included.
    MixedChannelCard(
        modifier = modifier.clickable(onClick = module.onCardClick),
    ) {
        // An empty or whitespace-only label hides this line. A long label wraps to at most two
        // lines and then ends with an ellipsis.
        if (module.recommendLabel.isNotBlank()) {
            Text(
                text = module.recommendLabel,
                color = Color(0xFF333333),
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
            )
        }
        // The top gap repeats the label check. It is 10dp below a label and 0dp when the title
        // comes first, because the card's padding already spaces it from the edge.
        Text(
            text = module.bookTitle,
            modifier = Modifier.padding(top = if (module.recommendLabel.isNotBlank()) 10.dp else 0.dp),
            color = Color(0xFF333333),
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
        // After fillMaxWidth, aspectRatio(2f) makes the image half as tall as it is wide. The 10dp
        // top padding is applied before it, so a 300dp-wide card gets a 150dp image plus 10dp of
        // space above.
        CoverAsyncImage(
            model = module.bannerImageUrl,
            contentDescription = module.bookTitle,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 10.dp)
                .aspectRatio(2f)
                .clip(RoundedCornerShape(4.dp)),
            shape = CoverShape.Square,
            placeholderSize = 100.dp,
        )
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 10.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Only the left caption has a weight, so it shrinks and ellipsizes first while the
            // right caption keeps its natural width.
            Text(
                text = module.footerLeft,
                modifier = Modifier.weight(1f),
                color = Color(0xFF999999),
                fontSize = 12.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            // The 8dp start padding keeps a gap between the two captions.
            Text(
                text = module.footerRight,
                modifier = Modifier.padding(start = 8.dp),
                color = Color(0xFF999999),
                fontSize = 12.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        }
    }
}
