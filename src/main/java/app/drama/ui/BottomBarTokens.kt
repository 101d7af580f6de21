package app.drama.ui

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Sizes and colours of the main bottom bar ([BottomBar]): the tab stack (icon, gap, label), the
 * bulge over the selected tab with its gradient glow, and the raised circle of the selected icon.
 */
internal object BottomBarTokens {
    val barBackground = Color.White

    val iconTopPadding = 8.dp
    val iconSize = 24.dp
    val labelGap = 2.dp
    val labelHeight = 18.dp
    val labelBottomPadding = 6.dp
    val labelFontSize = 11.sp
    val unselectedLabelColor = Color(0xFF666666)
    val unselectedTint = Color(0xFF999999)

    /** Room above the bar for the raised circle. */
    val indicatorOffset = 12.dp
    val notchInset = 8.dp
    val notchRadius = 40.dp
    val glowHeight = 6.dp
    val glowSpread = 12.dp
    val glowLift = 4.dp
    val indicatorStart = Color(0x00FF7700)
    val indicatorEnd = Color(0x33FF7700)

    val selectedIconTop = 0.dp
    val selectedOffsetY = 10.dp
    val selectedCircleSize = 44.dp
    val selectedShadowSize = 4.dp
    /** Fill of the selected tab's circle. */
    val selectedCornerRadius = Color(0xFFFF7700)
    val selectedIconSize = 24.dp
    val selectedTint = Color.White
}
