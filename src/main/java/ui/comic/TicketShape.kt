/*
 * Builds a ticket-like outline with a sharp top-right corner and a right edge that slants inward
 * toward the bottom. Both left corners are rounded with quadratic curves sized by the vertical
 * inset.
 */
package ui.comic

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection

class TicketShape(
    private val verticalInset: Dp,
    private val horizontalInset: Dp,
) : Shape {
    override fun createOutline(size: Size, layoutDirection: LayoutDirection, density: Density): Outline {
        val w = size.width
        val h = size.height
        // Each inset is clamped to half the size. For example, w=100, h=40 and verticalInset 30px
        // give vi=20, so the left corners use 20px curves.
        val hi = with(density) { horizontalInset.toPx() }.coerceAtMost(w / 2f)
        val vi = with(density) { verticalInset.toPx() }.coerceAtMost(h / 2f)
        val path = Path().apply {
            moveTo(vi, 0f)
            lineTo(w, 0f)
            lineTo((w - hi).coerceAtLeast(0f), h)
            lineTo(vi, h)
            quadraticBezierTo(0f, h, 0f, h - vi)
            lineTo(0f, vi)
            quadraticBezierTo(0f, 0f, vi, 0f)
            close()
        }
        return Outline.Generic(path)
    }
}
