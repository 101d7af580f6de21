package ui.comic

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection

/**
 * The right half of a joined badge, the mirror of [TicketShape]: the left edge slants by
 * horizontalInset (from horizontalInset at the top to 0 at the bottom), so it lies along the
 * slanted right edge of the left chip it overlaps; the right corners are rounded with radius
 * verticalInset.
 */
class RightJoinedBadgeShape(
    private val verticalInset: Dp,
    private val horizontalInset: Dp,
) : Shape {
    override fun createOutline(size: Size, layoutDirection: LayoutDirection, density: Density): Outline {
        val w = size.width
        val h = size.height
        val hi = with(density) { horizontalInset.toPx() }.coerceAtMost(w / 2f)
        val vi = with(density) { verticalInset.toPx() }.coerceAtMost(h / 2f)
        val path = Path().apply {
            moveTo(hi, 0f)
            lineTo(w - vi, 0f)
            quadraticBezierTo(w, 0f, w, vi)
            lineTo(w, h - vi)
            quadraticBezierTo(w, h, w - vi, h)
            lineTo(0f, h)
            close()
        }
        return Outline.Generic(path)
    }
}
