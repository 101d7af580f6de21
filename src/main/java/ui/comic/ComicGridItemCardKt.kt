/*
 * Renders a comic grid card plus the corner badges that can sit on a cover. ComicGridItemCard
 * stacks, inside a rounded 0.72-ratio box: a fixed background image, an async cover that can be
 * held back, an optional centre image and a top-start badge. A one-line title and category line go
 * below the box. The badges depend on the tag: the literal tags "爆款" and "新作" pick the shared
 * gradients. For productType 2, DramaDiscoveryCornerBadge either joins a "漫剧" chip to that tag
 * through JoinedDramaBadge or shows the "漫剧" chip alone. Whether covers load is driven by
 * LocalIsRead, which an ancestor must provide.
 */
package ui.comic

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.cover.CoverAsyncImage
import app.cover.CoverShape
import app.reader.ComicGridItem
import com.fendetra.view.R

/**
 * Fill for the "漫剧" chip, both when it stands alone and as the left half of JoinedDramaBadge.
 */
private val scrimColor = Color(0x4D000000)

/**
 * Defaults to false, so covers load at once unless an ancestor provides true.
 */
val LocalIsRead = compositionLocalOf { false }

private val hotEndColor = Color(0xFFF49A66)

private val newEndColor = Color(0xFF63B972)

/**
 * Chosen wherever a tag equals "爆款"; in the card and in WorkCoverCornerBadge every other non-null
 * tag falls back to newBrush.
 */
private val hotBrush = Brush.horizontalGradient(listOf(Color(0xFFFE6168), hotEndColor))

/** 新作角标渐变。 */
private val newBrush = Brush.horizontalGradient(listOf(Color(0xFF62B871), newEndColor))

/** 作品卡片：异步加载封面，宽高比 0.72 */
@Composable
fun ComicGridItemCard(
    item: ComicGridItem,
    modifier: Modifier = Modifier,
    enableCrossfade: Boolean = true,
    /** productType 为 2 时显示中央占位图 */
    showPlaceholderForDramaOnly: Boolean = false,
    /** productType 为 2 时左上角显示漫剧角标 */
    showSubtypeBadgeForDrama: Boolean = false,
    ) {
    val isRead = LocalIsRead.current
    // Keyed on the cover URL, so a new URL resets visibility to !isRead; once true, the flag stays
    // true for that URL even if isRead later becomes true.
    val (canShowCover, setCanShowCover) = remember(item.coverImageUrl) { mutableStateOf(!isRead) }
    // Reveals a cover that was hidden at first once isRead turns false.
    LaunchedEffect(isRead) {
        if (!isRead) setCanShowCover(true)
    }

    Column(modifier = modifier.fillMaxWidth()) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(0.72f)
                .clip(RoundedCornerShape(8.dp)),
        ) {
            // Drawn first so it shows beneath the cover while it loads or while canShowCover is
            // false.
            Image(
                painter = painterResource(R.mipmap.Y),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
            if (canShowCover) {
                // 360 by 500 keeps the request at the box ratio, since 360 / 500 = 0.72.
                CoverAsyncImage(
                    model = item.coverImageUrl,
                    contentDescription = item.title,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                    crossfade = enableCrossfade,
                    targetWidth = 360,
                    targetHeight = 500,
                    shape = CoverShape.Rectangle,
                )
            }
            // Declared after the cover, so it is drawn on top of it.
            if (showPlaceholderForDramaOnly && item.productType == 2) {
                Image(
                    painter = painterResource(R.mipmap.a),
                    contentDescription = null,
                    modifier = Modifier.align(Alignment.Center),
                )
            }
            val subType = item.tag
            // This branch runs even when the tag is null; DramaDiscoveryCornerBadge then falls
            // back to the plain "漫剧" chip.
            if (showSubtypeBadgeForDrama && item.productType == 2) {
                DramaDiscoveryCornerBadge(
                    text = subType,
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .padding(start = 6.dp, top = 6.dp),
                )
            } else if (subType != null) {
                val isHot = subType == "爆款"
                Text(
                    text = subType,
                    color = Color.White,
                    fontSize = 10.sp,
                    lineHeight = 10.sp,
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .padding(start = 6.dp, top = 6.dp)
                        .clip(RoundedCornerShape(4.dp))
                        .background(if (isHot) hotBrush else newBrush)
                        .padding(horizontal = 5.dp, vertical = 2.dp),
                )
            }
        }

        Spacer(modifier = Modifier.height(6.dp))
        // Titles over 7 characters are cut by ellipsize before the one-line Ellipsis overflow can
        // apply.
        Text(
            text = ellipsize(item.title, maxLength = 7),
            color = Color(0xFF333333),
            fontSize = 14.sp,
            lineHeight = 16.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        Text(
            text = item.categoryLine,
            color = Color(0xFF999999),
            fontSize = 12.sp,
            lineHeight = 14.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * Clipping comes before background, so the brush fills only the shape; with font padding off, the
 * padding alone sets the chip height.
 */
@Composable
fun DramaBadgeChip(
    text: String,
    brush: Brush,
    shape: Shape,
    modifier: Modifier = Modifier,
    startDp: Dp = 4.dp,
    endDp: Dp = 4.dp,
    verticalDp: Dp = 2.dp,
) {
    Text(
        text = text,
        color = Color.White,
        fontSize = 10.sp,
        lineHeight = 10.sp,
        style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false)),
        modifier = modifier
            .clip(shape)
            .background(brush)
            .padding(start = startDp, top = verticalDp, end = endDp, bottom = verticalDp),
    )
}

@Composable
fun DramaBadgeChip(
    text: String,
    bgColor: Color,
    shape: Shape,
    modifier: Modifier = Modifier,
    start: Dp = 4.dp,
    end: Dp = 4.dp,
    v: Dp = 2.dp,
) {
    // Passing the same colour twice makes the gradient a solid fill. The arguments are positional
    // because this overload names its padding parameters differently.
    DramaBadgeChip(text, Brush.horizontalGradient(listOf(bgColor, bgColor)), shape, modifier, start, end, v)
}

@Composable
fun DramaDiscoveryCornerBadge(text: String?, modifier: Modifier = Modifier, radius: Dp = 2.dp) {
    // A null tag or any other text maps to null and so selects the single "漫剧" chip.
    val brush = when (text) {
        "爆款" -> hotBrush
        "新作" -> newBrush
        else -> null
    }
    if (brush != null) {
        JoinedDramaBadge(rightLabel = text.orEmpty(), rightBrush = brush, modifier = modifier, radius = radius)
    } else {
        // radius is passed as the vertical padding, not as the corner radius, which stays at 4.dp.
        DramaBadgeChip("漫剧", scrimColor, RoundedCornerShape(4.dp), modifier, v = radius)
    }
}

@Composable
fun JoinedDramaBadge(
    rightLabel: String,
    rightBrush: Brush,
    modifier: Modifier = Modifier,
    radius: Dp = 2.dp,
) {
    val overlap = 6.dp
    val notch = 2.dp
    // 左右两枚角标按 overlap 重叠拼接
    Layout(
        modifier = modifier,
        content = {
            DramaBadgeChip("漫剧", scrimColor, TicketShape(notch, overlap), start = 4.dp, end = 4.dp + notch, v = radius)
            DramaBadgeChip(rightLabel, rightBrush, RightJoinedBadgeShape(notch, overlap), startDp = 4.dp + notch, endDp = 4.dp, verticalDp = radius)
        },
    ) { measurables, constraints ->
        val left = measurables[0].measure(constraints)
        // Both chips are measured with the incoming constraints, so each may take the full
        // available width.
        val right = measurables[1].measure(constraints)
        val overlapPx = overlap.roundToPx()
        // Example: chips 40px and 36px wide, overlap 6.dp at density 2 gives 12px, so w = 64; the
        // clamp keeps w from going negative.
        val w = (left.width + right.width - overlapPx).coerceAtLeast(0)
        val h = maxOf(left.height, right.height)
        layout(w, h) {
            left.place(0, 0)
            // Both chips sit at y = 0, so the shorter one is top-aligned. Here the right chip
            // starts at 40 - 12 = 28px and is drawn over the left one.
            right.place(left.width - overlapPx, 0)
        }
    }
}

@Composable
fun WorkCoverCornerBadge(
    text: String?,
    productType: Int?,
    modifier: Modifier = Modifier,
    radius: Dp = 2.dp,
) {
    // A null productType falls through to the plain-tag branch.
    if (productType == 2) {
        DramaDiscoveryCornerBadge(text = text, modifier = modifier, radius = radius)
    } else if (!text.isNullOrBlank()) {
        Text(
            text = text,
            color = Color.White,
            fontSize = 10.sp,
            lineHeight = 10.sp,
            style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false)),
            modifier = modifier
                .clip(RoundedCornerShape(4.dp))
                .background(if (text == "爆款") hotBrush else newBrush)
                .padding(horizontal = 5.dp, vertical = radius),
        )
    }
}

private fun ellipsize(text: String, maxLength: Int): String {
    // A 9-character title becomes its first 7 characters plus "…"; 7 or fewer are returned
    // unchanged.
    if (text.length <= maxLength) return text
    return text.take(maxLength) + "…"
}
