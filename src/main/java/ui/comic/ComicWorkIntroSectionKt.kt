/*
 * Renders a titled block of intro text that collapses to two lines. When the text overflows, it
 * shows a trailing row right after the last visible line, holding an optional detail label and a
 * rotating chevron. The public composable turns the styles and sizes into pixel and Dp reserves
 * for that row, then passes them to the content composable along with a shared trailingOffset
 * state. The content measures the text clipped to two lines and, when expanded, in full, then
 * splits it so only the final line carries end padding for the row. Each layout of that final line
 * calls updateOverflowOffset, which writes the row position back into the state; the recomposition
 * this triggers draws ComicWorkIntroTrailing at that offset, so the row is absent until that first
 * callback.
 */
package ui.comic

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import com.fendetra.view.R
import kotlin.math.roundToInt

/**
 * The caller owns the expanded flag: the chevron only invokes onToggle, so nothing changes until
 * the caller flips expanded. The detail row appears only when onDetailClick is non-null, and a
 * null detailIconTint falls back to detailColor.
 */
@Composable
fun ComicWorkIntroSection(
    text: String,
    compact: TextStyle,
    expanded: Boolean,
    onToggle: () -> Unit,
    contentColor: Color = Color(0xFF999999),
    showTitle: Boolean = true,
    title: String = "剧情简介",
    titleColor: Color = Color(0xFF333333),
    modifier: Modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
    onDetailClick: (() -> Unit)? = null,
    detailColor: Color = Color(0xFF1677FF),
    detailIconRes: Int? = null,
    detailIconSize: Dp = 12.dp,
    detailIconTint: Color? = null,
    iconRes: Int = R.mipmap.o,
    lineHeight: TextUnit = 20.sp,
    iconSize: Dp = 10.dp,
    iconRotation: (Boolean) -> Float = { if (it) 180f else 0f },
    chevronTint: Color? = Color(0xFF999999),
    showChevron: Boolean = true,
) {
    val showDetailAffordance = onDetailClick != null
    // When showChevron is false, the content never takes its expanded branch, whatever expanded
    // says.
    val showExpandedAffordance = expanded && showChevron
    val textMeasurer = rememberTextMeasurer()
    // Keyed on the inputs that decide which line carries the row and what it holds. A change
    // resets the offset to null, which hides the row until the next text layout reports a fresh
    // position.
    var trailingOffset by remember(text, showDetailAffordance, showExpandedAffordance, showChevron) {
        mutableStateOf<IntOffset?>(null)
    }
    val density = LocalDensity.current
    // A full line height in pixels. updateOverflowOffset uses it as the minimum row height
    // whenever the detail label is present.
    val chevronReservePx = with(density) { lineHeight.toPx() }
    val collapsedChevronReservePx = if (!showChevron) 0f else with(density) { iconSize.toPx() }
    val gapAfterTextPx = with(density) { 6.dp.toPx() }
    val detailIconReservePx = with(density) { detailIconSize.toPx() }
    val detailRowSpacingPx = with(density) { 2.dp.toPx() }
    val expandedGapPx = with(density) { 4.dp.toPx() }

    // merge lets any attribute set in compact override these defaults, so a color given in compact
    // wins over contentColor.
    val compactSpanStyle = remember(contentColor, lineHeight, compact) {
        TextStyle(color = contentColor, fontSize = 14.sp, lineHeight = lineHeight).merge(compact)
    }
    val detailSpanStyle = remember(detailColor, lineHeight, compact) {
        TextStyle(color = detailColor, fontSize = 14.sp, lineHeight = lineHeight).merge(compact)
    }
    // Measured with the same label and style that ComicWorkIntroTrailing draws, so the reserved
    // width matches the drawn label. Zero when no detail row is shown.
    val detailTextWidthPx = remember(showDetailAffordance, textMeasurer, detailSpanStyle) {
        if (!showDetailAffordance) 0f else {
            textMeasurer.measure(AnnotatedString("详情"), style = detailSpanStyle).size.width.toFloat()
        }
    }
    // The 2.dp spacing here mirrors the Spacer between label and icon in ComicWorkIntroTrailing,
    // and the two must change together.
    val detailBlockReservePx = detailTextWidthPx +
        if (showDetailAffordance && detailIconRes != null) detailRowSpacingPx + detailIconReservePx else 0f
    // End padding for the line that carries the row: the row width plus a 6.dp gap after the text.
    // Example at density 2 with a 56px label, a 12.dp icon and a 10.dp chevron: the block is 56 +
    // 4 + 24 = 84px = 42.dp, so the reserve is 42 + 4 + 6 + 10 = 62.dp.
    val trailingReserve = when {
        showDetailAffordance && showChevron ->
            with(density) { detailBlockReservePx.toDp() + 4.dp + 6.dp + iconSize }

        showDetailAffordance -> {
            with(density) { detailBlockReservePx.toDp() + 6.dp }
        }

        showChevron -> 6.dp + iconSize
        else -> 0.dp
    }
    val trailingReservePx = with(density) { trailingReserve.toPx() }
    // Width of the row alone, without the 6.dp gap. In every branch, trailingReservePx minus this
    // value is exactly that gap, or zero when neither affordance shows; updateOverflowOffset
    // relies on that difference to cap x.
    val collapsedTrailingReservePx = when {
        showDetailAffordance && showChevron -> detailBlockReservePx + expandedGapPx + collapsedChevronReservePx
        !showDetailAffordance -> collapsedChevronReservePx
        else -> detailBlockReservePx
    }
    val resolvedDetailIconTint = detailIconTint ?: detailColor

    Column(modifier = modifier) {
        if (showTitle) {
            Text(
                text = title,
                color = titleColor,
                style = compact,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
            )
            Spacer(modifier = Modifier.height(12.dp))
        }

        // BoxWithConstraints supplies the available width that the content measures against.
        BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
            ComicWorkIntroContent(
                text = text,
                style = compactSpanStyle,
                expanded = showExpandedAffordance,
                measurer = textMeasurer,
                trailingWidth = trailingReserve,
                trailingOffset = trailingOffset,
                onTrailingOffset = { trailingOffset = it },
                showDetailAffordance = showDetailAffordance,
                density = density,
                chevronReservePx = chevronReservePx,
                collapsedChevronReservePx = collapsedChevronReservePx,
                collapsedTrailingReservePx = collapsedTrailingReservePx,
                expandedTrailingReservePx = trailingReservePx,
                gapAfterTextPx = gapAfterTextPx,
                iconRes = iconRes,
                iconSize = iconSize,
                iconRotation = iconRotation,
                chevronTint = chevronTint,
                onToggle = onToggle,
                onDetailClick = onDetailClick,
                detailTextStyle = detailSpanStyle,
                detailIconRes = detailIconRes,
                detailIconSize = detailIconSize,
                detailIconTint = resolvedDetailIconTint,
                showChevron = showChevron,
            )
        }
    }
}

@Composable
private fun BoxWithConstraintsScope.ComicWorkIntroContent(
    text: String,
    style: TextStyle,
    expanded: Boolean,
    measurer: TextMeasurer,
    trailingWidth: Dp,
    trailingOffset: IntOffset?,
    onTrailingOffset: (IntOffset?) -> Unit,
    showDetailAffordance: Boolean,
    density: androidx.compose.ui.unit.Density,
    chevronReservePx: Float,
    collapsedChevronReservePx: Float,
    collapsedTrailingReservePx: Float,
    expandedTrailingReservePx: Float,
    gapAfterTextPx: Float,
    iconRes: Int,
    iconSize: Dp,
    iconRotation: (Boolean) -> Float,
    chevronTint: Color?,
    onToggle: () -> Unit,
    onDetailClick: (() -> Unit)?,
    detailTextStyle: TextStyle,
    detailIconRes: Int?,
    detailIconSize: Dp,
    detailIconTint: Color,
    showChevron: Boolean,
) {
    // Nothing is drawn until the box reports a positive maximum width.
    val maxWidthPx = constraints.maxWidth
    if (maxWidthPx <= 0) return
    val layoutMaxWidth = maxWidthPx.coerceAtLeast(1)

    // Clipped two-line measurement at full width. Its hasVisualOverflow decides whether any
    // affordance appears, and its line ranges split the collapsed text.
    val collapsedLayout = remember(text, layoutMaxWidth, style) {
        measurer.measure(
            text = AnnotatedString(text),
            style = style,
            overflow = TextOverflow.Clip,
            maxLines = 2,
            constraints = Constraints(maxWidth = layoutMaxWidth),
        )
    }
    // When not expanded, this reuses the collapsed result instead of measuring again. Otherwise it
    // lays out every line to find where the last one starts.
    val expandedLayout = remember(text, layoutMaxWidth, style, expanded) {
        if (!expanded) { collapsedLayout } else {
            measurer.measure(
                text = AnnotatedString(text),
                style = style,
                overflow = TextOverflow.Visible,
                maxLines = Int.MAX_VALUE,
                constraints = Constraints(maxWidth = layoutMaxWidth),
            )
        }
    }

    // Both callbacks forward the padded text's layout to updateOverflowOffset, which stores the
    // row position in the caller's state.
    val onCompactTextLaidOut: (TextLayoutResult) -> Unit = { result ->
        updateOverflowOffset(
            result = result,
            density = density,
            chevronReservePx = chevronReservePx,
            collapsedChevronReservePx = collapsedChevronReservePx,
            collapsedTrailingReservePx = collapsedTrailingReservePx,
            expandedTrailingReservePx = expandedTrailingReservePx,
            gapAfterTextPx = gapAfterTextPx,
            showDetailAffordance = showDetailAffordance,
            showChevron = showChevron,
            detailIconSize = detailIconSize,
            onTrailingOffset = onTrailingOffset,
        )
    }
    val onExpandedTextLaidOut: (TextLayoutResult) -> Unit = { result ->
        updateOverflowOffset(
            result = result,
            density = density,
            chevronReservePx = chevronReservePx,
            collapsedChevronReservePx = collapsedChevronReservePx,
            collapsedTrailingReservePx = collapsedTrailingReservePx,
            expandedTrailingReservePx = expandedTrailingReservePx,
            gapAfterTextPx = gapAfterTextPx,
            showDetailAffordance = showDetailAffordance,
            showChevron = showChevron,
            detailIconSize = detailIconSize,
            onTrailingOffset = onTrailingOffset,
        )
    }

    // Text that fits in two lines is drawn plainly and returns early, so it never gets a chevron
    // or detail row, even when expanded.
    if (!collapsedLayout.hasVisualOverflow) {
        Text(
            text = text,
            style = style,
            maxLines = if (expanded) Int.MAX_VALUE else 2,
            overflow = if (expanded) TextOverflow.Visible else TextOverflow.Clip,
            modifier = Modifier.fillMaxWidth(),
        )
        return
    }

    if (expanded) {
        val lastLineIndex = (expandedLayout.lineCount - 1).coerceAtLeast(0)
        val lastLineStart = expandedLayout.getLineStart(lastLineIndex)
        val headText = text.substring(0, lastLineStart)
        val tailText = text.substring(lastLineStart)

        Column(modifier = Modifier.fillMaxWidth()) {
            if (headText.isNotEmpty()) {
                Text(
                    text = headText,
                    style = style,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
            // The tail is laid out again with end padding, so it can wrap into more lines than the
            // full-width measurement showed. Because the offset comes from the tail's own layout,
            // the row follows whichever of its lines ends up last.
            Box(modifier = Modifier.fillMaxWidth()) {
                Text(
                    text = tailText,
                    style = style,
                    maxLines = Int.MAX_VALUE,
                    overflow = TextOverflow.Visible,
                    modifier = Modifier.fillMaxWidth().padding(end = trailingWidth),
                    onTextLayout = onExpandedTextLaidOut,
                )
                // The row appears only after a layout callback has set the offset. The Box stacks
                // it over the Text, which starts at the box origin, so text coordinates and the
                // offset share one origin.
                trailingOffset?.let { offset ->
                    if (showDetailAffordance || showChevron) {
                        ComicWorkIntroTrailing(
                            trailingOffset = offset,
                            iconRes = iconRes,
                            iconSize = iconSize,
                            iconRotation = iconRotation,
                            chevronTint = chevronTint,
                            expanded = true,
                            onToggle = onToggle,
                            onDetailClick = onDetailClick,
                            detailTextStyle = detailTextStyle,
                            detailIconRes = detailIconRes,
                            detailIconSize = detailIconSize,
                            detailIconTint = detailIconTint,
                            showChevron = showChevron,
                        )
                    }
                }
            }
        }
        return
    }

    val firstLineIndex = 0
    val secondLineIndex = 1
    // Reached when the clipped layout overflows yet has fewer than two lines. The whole text is
    // drawn in one padded Text, with the row after its last line.
    if (collapsedLayout.lineCount < 2) {
        Box(modifier = Modifier.fillMaxWidth()) {
            Text(
                text = text,
                style = style,
                maxLines = 2,
                overflow = TextOverflow.Clip,
                modifier = Modifier.fillMaxWidth().padding(end = trailingWidth),
                onTextLayout = onCompactTextLaidOut,
            )
            trailingOffset?.let { offset ->
                if (showDetailAffordance || showChevron) {
                    ComicWorkIntroTrailing(
                        trailingOffset = offset,
                        iconRes = iconRes,
                        iconSize = iconSize,
                        iconRotation = iconRotation,
                        chevronTint = chevronTint,
                        expanded = false,
                        onToggle = onToggle,
                        onDetailClick = onDetailClick,
                        detailTextStyle = detailTextStyle,
                        detailIconRes = detailIconRes,
                        detailIconSize = detailIconSize,
                        detailIconTint = detailIconTint,
                        showChevron = showChevron,
                    )
                }
            }
        }
        return
    }

    // visibleEnd = true ends each range at its last visible character, leaving trailing whitespace
    // and line breaks out of the split strings.
    val firstLine = text.substring(
        collapsedLayout.getLineStart(firstLineIndex),
        collapsedLayout.getLineEnd(firstLineIndex, visibleEnd = true),
    )
    // Text past the end of the second line is not passed on, so collapsed mode never draws
    // anything beyond two lines.
    val secondLine = text.substring(
        collapsedLayout.getLineStart(secondLineIndex),
        collapsedLayout.getLineEnd(secondLineIndex, visibleEnd = true),
    )

    Column(modifier = Modifier.fillMaxWidth()) {
        if (firstLine.isNotEmpty()) {
            Text(
                text = firstLine,
                style = style,
                maxLines = 1,
                overflow = TextOverflow.Clip,
                modifier = Modifier.fillMaxWidth(),
            )
        }
        // Only the second line gets end padding. With maxLines = 1 and Clip, it is cut at the
        // narrower width, and the right edge of what remains positions the row.
        Box(modifier = Modifier.fillMaxWidth()) {
            Text(
                text = secondLine,
                style = style,
                maxLines = 1,
                overflow = TextOverflow.Clip,
                modifier = Modifier.fillMaxWidth().padding(end = trailingWidth),
                onTextLayout = onCompactTextLaidOut,
            )
            trailingOffset?.let { offset ->
                if (showDetailAffordance || showChevron) {
                    ComicWorkIntroTrailing(
                        trailingOffset = offset,
                        iconRes = iconRes,
                        iconSize = iconSize,
                        iconRotation = iconRotation,
                        chevronTint = chevronTint,
                        expanded = false,
                        onToggle = onToggle,
                        onDetailClick = onDetailClick,
                        detailTextStyle = detailTextStyle,
                        detailIconRes = detailIconRes,
                        detailIconSize = detailIconSize,
                        detailIconTint = detailIconTint,
                        showChevron = showChevron,
                    )
                }
            }
        }
    }
}

/**
 * Places the trailing affordance right after the last laid-out line, vertically centered on it
 * and clamped so it stays within the reserved end padding.
 */
private fun updateOverflowOffset(
    result: TextLayoutResult,
    density: androidx.compose.ui.unit.Density,
    chevronReservePx: Float,
    collapsedChevronReservePx: Float,
    collapsedTrailingReservePx: Float,
    expandedTrailingReservePx: Float,
    gapAfterTextPx: Float,
    showDetailAffordance: Boolean,
    showChevron: Boolean,
    detailIconSize: Dp,
    onTrailingOffset: (IntOffset?) -> Unit,
) {
    // A layout with no lines clears the offset, which removes the row.
    if (result.lineCount < 1) {
        onTrailingOffset(null)
        return
    }
    val lineIndex = result.lineCount - 1
    val rightEdge = result.getLineRight(lineIndex)
    val lineTop = result.getLineTop(lineIndex)
    // Kept at 1px or more, so the centering below never works with a zero or negative height.
    val lineHeight = (result.getLineBottom(lineIndex) - lineTop).coerceAtLeast(1f)
    // Estimated row height, never above the line height. It is at least a line height when the
    // detail label is present, and otherwise just the chevron size.
    val rawVerticalPadding = when {
        showDetailAffordance && !showChevron ->
            (with(density) { detailIconSize.toPx() }).coerceAtLeast(chevronReservePx).coerceAtMost(lineHeight)
        showDetailAffordance -> collapsedChevronReservePx.coerceAtLeast(chevronReservePx).coerceAtMost(lineHeight)
        else -> collapsedChevronReservePx.coerceAtMost(lineHeight)
    }
    // Example at density 2 with a 40px line and only a 10.dp chevron: the height is 20px, so y =
    // lineTop + 10.
    val centeredY = lineTop + (lineHeight - rawVerticalPadding) / 2f
    val desiredX = rightEdge + gapAfterTextPx
    val layoutWidth = result.size.width.toFloat()
    // Caps x so the row starts no more than one gap past the text area and still fits inside the
    // padding. Example at density 2 with a 600px layout and a 12px gap: the cap is 612, so a line
    // filling all 600px lands exactly on it.
    val maxAllowed = (layoutWidth + expandedTrailingReservePx - collapsedTrailingReservePx).coerceAtLeast(0f)
    // Both coordinates are rounded and kept non-negative. Writing an equal IntOffset leaves the
    // state unchanged, so repeated layouts don't recompose.
    onTrailingOffset(
        IntOffset(
            desiredX.coerceAtMost(maxAllowed).roundToInt().coerceAtLeast(0),
            centeredY.roundToInt().coerceAtLeast(0),
        ),
    )
}

/**
 * Draws the row at the offset reported by updateOverflowOffset. zIndex 1 keeps it above the Text
 * that shares its Box.
 */
@Composable
private fun ComicWorkIntroTrailing(
    trailingOffset: IntOffset,
    iconRes: Int,
    iconSize: Dp,
    iconRotation: (Boolean) -> Float,
    chevronTint: Color?,
    expanded: Boolean,
    onToggle: () -> Unit,
    onDetailClick: (() -> Unit)?,
    detailTextStyle: TextStyle,
    detailIconRes: Int?,
    detailIconSize: Dp,
    detailIconTint: Color,
    showChevron: Boolean,
) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .offset { trailingOffset }
            .zIndex(1f),
    ) {
        if (onDetailClick != null) {
            // The label and its icon form a single click target with no ripple indication.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = onDetailClick,
                ),
            ) {
                Text(text = "详情", style = detailTextStyle)
                if (detailIconRes != null) {
                    Spacer(modifier = Modifier.width(2.dp))
                    Image(
                        painter = painterResource(detailIconRes),
                        contentDescription = null,
                        colorFilter = ColorFilter.tint(detailIconTint),
                        modifier = Modifier.size(detailIconSize),
                    )
                }
            }
            // This 4.dp spacer matches expandedGapPx in the reserve sums and must stay in step
            // with it.
            if (showChevron) {
                Spacer(modifier = Modifier.width(4.dp))
            }
        }
        if (showChevron) {
            // The accessibility description switches with the expanded state.
            val contentDescription = if (expanded) "收起" else "展开"
            // A null chevronTint draws the image untinted. clickable comes after size and rotate,
            // and rotate does not change layout bounds, so the touch target is the iconSize
            // square.
            Image(
                painter = painterResource(iconRes),
                contentDescription = contentDescription,
                colorFilter = chevronTint?.let { ColorFilter.tint(it) },
                modifier = Modifier
                    .size(iconSize)
                    .rotate(iconRotation(expanded))
                    .clickable(onClick = onToggle),
            )
        }
    }
}
