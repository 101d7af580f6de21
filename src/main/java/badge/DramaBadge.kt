/*
 * Draws a small chip with white text on a gradient picked from that text. The two known badge
 * words each get their own gradient, and any other text gets the purple one.
 */
package badge

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Built once at file level, so every recomposition reuses the same Brush objects.
 */
private val hotBrush = Brush.horizontalGradient(listOf(Color(0xFFFE6168), Color(0xFFF49A66)))
private val newBrush = Brush.horizontalGradient(listOf(Color(0xFF62B871), Color(0xFF63B972)))
private val dramaBrush = Brush.horizontalGradient(listOf(Color(0xFF7C4DFF), Color(0xFFB388FF)))

/**
 * Corner badge of a drama card: the work's badge text ("爆款", "新作", …); a drama (style 2) without
 * one is marked "漫剧". Nothing is drawn when there is no text.
 */
@Composable
fun DramaBadge(
    badge: String?,
    styleId: Int?,
    modifier: Modifier = Modifier,
    padding: Dp = 4.dp,
) {
    // For example, badge "  " trims to empty. With styleId 2 it falls back to 漫剧, and with styleId
    // 1 the function returns before drawing anything.
    val text = badge?.trim()?.takeIf { it.isNotEmpty() } ?: if (styleId == 2) "漫剧" else return
    // 漫剧 and any unknown text fall through to dramaBrush.
    val brush = when (text) {
        "爆款" -> hotBrush
        "新作" -> newBrush
        else -> dramaBrush
    }
    Text(
        text = text,
        color = Color.White,
        fontSize = 10.sp,
        lineHeight = 12.sp,
        maxLines = 1,
        modifier = modifier
            .clip(RoundedCornerShape(2.dp))
            .background(brush)
            .padding(horizontal = padding, vertical = 1.dp)
    )
}
