/*
 * Draws a four-tab bottom navigation bar whose top edge bulges upward above the selected tab, with
 * a gradient band riding over that bulge and the tab row laid on top. BottomBar turns the token
 * sizes into pixels and finds the selected tab's centre from the measured width. It then builds
 * two paths that share the same bulge geometry: first the gradient band from buildBarOutline, then
 * the bar body from buildIndicatorPath, both drawn on one Canvas. Selection lives with the caller:
 * taps go out through onTabSelected, and the shape and icons are redrawn from selectedIndex.
 */
package app.drama.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private val theme = BottomBarTokens
/**
 * Total height of one unselected tab's vertical stack (padding, icon, gap, label, bottom padding);
 * both the Row and the drawn bar body use it.
 */
private val bottomBarHeight = theme.iconTopPadding + theme.iconSize + theme.labelGap + theme.labelHeight + theme.labelBottomPadding

/**
 * Fixed four-tab bar; selectedIndex is expected to lie in 0..3, since it both positions the bulge
 * and picks which TabItem gets the raised circle.
 */
@Composable
fun BottomBar(
    tabs: List<XianyuTab>,
    selectedIndex: Int,
    onTabSelected: (Int) -> Unit,
    modifier: Modifier = Modifier,
    backgroundColor: Color = theme.barBackground
) {
    // Fails with IllegalArgumentException for any other count, because the layout assumes four
    // equal-width slots.
    require(tabs.size == 4) { "当前底导固定为 4 个 Tab" }
    Column(
        modifier = modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .background(Color.Transparent)
            .navigationBarsPadding()
    ) {
        // BoxWithConstraints supplies maxWidth, which the tab-centre calculation below needs in
        // pixels.
        BoxWithConstraints(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .graphicsLayer { clip = false }
        ) {
            val density = LocalDensity.current
            val containerWidthPx = with(density) { maxWidth.toPx() }
            val glowHeightPx = with(density) { theme.glowHeight.toPx() }
            val notchInsetPx = with(density) { theme.notchInset.toPx() }
            val notchRadiusPx = with(density) { theme.notchRadius.toPx() }
            val glowSpreadPx = with(density) { theme.glowSpread.toPx() }
            val glowLiftPx = with(density) { theme.glowLift.toPx() }
            // The body's flat top sits below the indicator offset and the notch inset, leaving
            // room above it for the bulge and the glow.
            val barTopPx = with(density) { theme.indicatorOffset.toPx() } + notchInsetPx
            val barBottomPx = barTopPx + with(density) { bottomBarHeight.toPx() }
            // Centre of the selected equal-width slot; for example, a width of 400 px with index 1
            // gives 400 × 1.5 / 4 = 150 px, which matches the centre of the second weighted
            // TabItem.
            val selectedCenterX = containerWidthPx * (selectedIndex + 0.5f) / tabs.size

            // Tall enough to reach barBottomPx, so the Canvas covers the glow, the bulge and the
            // body.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(theme.indicatorOffset + theme.notchInset + bottomBarHeight)
                    .graphicsLayer { clip = false }
            ) {
                Canvas(modifier = Modifier.fillMaxSize()) {
                    val mainPath = buildBarOutline(
                        containerWidth = size.width,
                        barTop = barTopPx,
                        notchCenterX = selectedCenterX,
                        notchHalfWidth = notchRadiusPx,
                        notchHeight = notchInsetPx,
                        glowHeight = glowHeightPx,
                        glowSpread = glowSpreadPx,
                        glowLift = glowLiftPx
                    )
                    // Starts the gradient above the band's top by the glow lift, but clamps it at
                    // 0 so it stays inside the Canvas.
                    val gradientTop = (barTopPx - glowHeightPx - glowLiftPx).coerceAtLeast(0f)
                    drawPath(
                        path = mainPath,
                        brush = Brush.verticalGradient(
                            0f to theme.indicatorStart,
                            1f to theme.indicatorEnd,
                            startY = gradientTop,
                            endY = barTopPx
                        )
                    )
                    // Drawn after the band so the body's fill covers the seam where the band's
                    // lower edge meets the bulge.
                    val indicatorPath = buildIndicatorPath(
                        containerWidth = size.width,
                        barTop = barTopPx,
                        barBottom = barBottomPx,
                        notchCenterX = selectedCenterX,
                        notchHalfWidth = notchRadiusPx,
                        notchHeight = notchInsetPx
                    )
                    drawPath(path = indicatorPath, color = backgroundColor)
                }

                // The top padding puts the row's top exactly at barTopPx, so the icons line up
                // with the drawn body.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = theme.indicatorOffset + theme.notchInset)
                        .height(bottomBarHeight),
                    horizontalArrangement = Arrangement.SpaceEvenly,
                    verticalAlignment = Alignment.Top
                ) {
                    // Equal weight(1f) gives every tab the same width, which keeps each tab's
                    // centre at the position the bulge calculation assumes.
                    tabs.forEachIndexed { index, tab ->
                        TabItem(
                            modifier = Modifier
                                .weight(1f),
                            label = tab.title,
                            iconRes = tab.iconRes,
                            selected = selectedIndex == index,
                            onClick = { onTabSelected(index) }
                        )
                    }
                }
            }
        }
    }
}

/**
 * Bar body: a flat top edge at [barTop] that bulges upward around [notchCenterX],
 * filled down to [barBottom].
 */
private fun buildIndicatorPath(
    containerWidth: Float,
    barTop: Float,
    barBottom: Float,
    notchCenterX: Float,
    notchHalfWidth: Float,
    notchHeight: Float
): Path {
    // With notchCenterX 150, notchHalfWidth 40 and notchHeight 12 at barTop 60: left 110, right
    // 190, peak at (150, 48), and control offsets of 4.8 and 17.6.
    val peakY = barTop - notchHeight
    // Clamping keeps the bulge's ends inside the container when the first or last tab is selected.
    val left = (notchCenterX - notchHalfWidth).coerceAtLeast(0f)
    val right = (notchCenterX + notchHalfWidth).coerceAtMost(containerWidth)
    val controlDx = notchHalfWidth * 0.12f
    val peakDx = notchHalfWidth * 0.44f

    return Path().apply {
        moveTo(0f, barBottom)
        lineTo(0f, barTop)
        lineTo(left, barTop)

        // Both control points share y with an endpoint, so the curve leaves the flat edge and
        // crests the peak with horizontal tangents and no visible corner.
        cubicTo(
            x1 = left + controlDx,
            y1 = barTop,
            x2 = notchCenterX - peakDx,
            y2 = peakY,
            x3 = notchCenterX,
            y3 = peakY
        )
        cubicTo(
            x1 = notchCenterX + peakDx,
            y1 = peakY,
            x2 = right - controlDx,
            y2 = barTop,
            x3 = right,
            y3 = barTop
        )

        lineTo(containerWidth, barTop)
        lineTo(containerWidth, barBottom)
        close()
    }
}

/**
 * Gradient band above the bar: its upper edge is a wider, higher bulge,
 * its lower edge follows the bar's own bulge.
 */
private fun buildBarOutline(
    containerWidth: Float,
    barTop: Float,
    notchCenterX: Float,
    notchHalfWidth: Float,
    notchHeight: Float,
    glowHeight: Float,
    glowSpread: Float,
    glowLift: Float
): Path {
    // The band's top bulge is wider by glowSpread and higher by glowLift than the body's; with
    // barTop 60, notchHeight 12, glowLift 10 and glowHeight 30, it gives glowPeak 38 and glowTop
    // 30.
    val left = (notchCenterX - notchHalfWidth).coerceAtLeast(0f)
    val right = (notchCenterX + notchHalfWidth).coerceAtMost(containerWidth)
    val peakY = barTop - notchHeight
    val glowHalfWidth = notchHalfWidth + glowSpread
    // Both clamps keep the band's top edge from going above the Canvas at y 0.
    val glowTop = (barTop - glowHeight).coerceAtLeast(0f)
    val glowPeak = (peakY - glowLift).coerceAtLeast(0f)
    val glowLeft = (notchCenterX - glowHalfWidth).coerceAtLeast(0f)
    val glowRight = (notchCenterX + glowHalfWidth).coerceAtMost(containerWidth)

    return Path().apply {
        moveTo(0f, glowTop)
        lineTo(glowLeft, glowTop)

        val curveDx = glowHalfWidth * 0.12f
        val curvePeakDx = glowHalfWidth * 0.44f
        cubicTo(
            x1 = glowLeft + curveDx,
            y1 = glowTop,
            x2 = notchCenterX - curvePeakDx,
            y2 = glowPeak,
            x3 = notchCenterX,
            y3 = glowPeak
        )
        cubicTo(
            x1 = notchCenterX + curvePeakDx,
            y1 = glowPeak,
            x2 = glowRight - curveDx,
            y2 = glowTop,
            x3 = glowRight,
            y3 = glowTop
        )

        lineTo(containerWidth, glowTop)
        // Goes down the right edge and then back left along barTop, so the band closes as one
        // shape whose bottom is the bar's top.
        lineTo(containerWidth, barTop)
        lineTo(right, barTop)

        val dx = 0.12f * notchHalfWidth
        val peakDx = notchHalfWidth * 0.44f
        // Mirrors the curve in buildIndicatorPath, traced from right to left, so the band's lower
        // edge matches the body's bulge exactly.
        cubicTo(
            x1 = right - dx,
            y1 = barTop,
            x2 = notchCenterX + peakDx,
            y2 = peakY,
            x3 = notchCenterX,
            y3 = peakY
        )
        cubicTo(
            x1 = notchCenterX - peakDx,
            y1 = peakY,
            x2 = left + dx,
            y2 = barTop,
            x3 = left,
            y3 = barTop
        )

        lineTo(0f, barTop)
        close()
    }
}

/**
 * Single tab slot: the label is pinned to the bottom, and the icon is shown either plainly or
 * inside a raised circle when selected.
 */
@Composable
private fun TabItem(
    modifier: Modifier = Modifier,
    label: String,
    iconRes: Int,
    selected: Boolean,
    onClick: () -> Unit
) {
    // The whole weighted slot is clickable, not just the icon or the label.
    Box(
        modifier = modifier
            .fillMaxSize()
            .clickable(onClick = onClick)
            .padding(horizontal = 2.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // The label keeps one colour whether or not the tab is selected; only the icon's
        // presentation changes.
        Text(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = theme.labelBottomPadding),
            text = label,
            fontSize = theme.labelFontSize,
            lineHeight = 18.sp,
            color = theme.unselectedLabelColor,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
            maxLines = 1
        )

        if (selected) {
            // The negative offset lifts the circle toward the bulge above the row. The shadow
            // comes before the clip so it still draws outside the circle.
            Box(
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .padding(top = theme.selectedIconTop)
                    .offset(y = -theme.selectedOffsetY)
                    .size(theme.selectedCircleSize)
                    .shadow(theme.selectedShadowSize, CircleShape, ambientColor = Color(0x22000000), spotColor = Color(0x16000000))
                    .clip(CircleShape)
                    .background(theme.selectedCornerRadius),
                contentAlignment = Alignment.Center
            ) {
                Image(
                    painter = painterResource(iconRes),
                    contentDescription = label,
                    modifier = Modifier.size(theme.selectedIconSize),
                    contentScale = ContentScale.Fit,
                    colorFilter = ColorFilter.tint(theme.selectedTint)
                )
            }
        } else {
            // Unselected icons use the same top padding and size that bottomBarHeight adds up, so
            // they fit the row exactly.
            Image(
                painter = painterResource(iconRes),
                contentDescription = label,
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .padding(top = theme.iconTopPadding)
                    .size(theme.iconSize),
                contentScale = ContentScale.Fit,
                colorFilter = ColorFilter.tint(theme.unselectedTint)
            )
        }
    }
}
