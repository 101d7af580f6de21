/*
 * Draws a screen's top bar as a column. The first part is a row with three slots: a left slot with
 * a clickable back icon, a centre slot with a one-line bold title, and a right slot with an
 * optional subtitle action and an optional action icon. An optional 1 dp divider sits below the
 * row. Both side slots use iconSlotWidth, so the centre slot is always centred, whatever the right
 * slot holds. Clicks go straight to the caller's lambdas, and colours default to the constants
 * below.
 */
package app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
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
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Default colours. subtitleColor is used only for a disabled subtitle, and dividerColor fills the
 * bottom line.
 */
val titleColor = Color(0xFF333333)
val actionColor = Color(0xFF333333)
val subtitleColor = Color(0xFFCCCCCC)
val dividerColor = Color(0xFFF5F5F5)

@Composable
fun TitleBarContent(
    title: String,
    leftIconPainter: Painter,
    onBackClick: () -> Unit,
    modifier: Modifier = Modifier,
    leftIconDescription: String = "返回",
    subtitle: String = "",
    showSubtitle: Boolean = false,
    showDivider: Boolean = true,
    onSubtitleClick: () -> Unit = {},
    titleTextColor: Color = titleColor,
    actionTextColor: Color = actionColor,
    actionEnabled: Boolean = true,
    leftIconTint: Color? = null,
    actionIcon: Painter? = null,
    actionIconDescription: String? = null,
    actionIconTint: Color? = null,
    onActionClick: () -> Unit = {},
    iconSlotWidth: Dp = 72.dp,
) {
    Column(modifier = modifier.fillMaxWidth()) {
        // heightIn keeps the bar at least 48 dp tall but lets it grow if the content is taller.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 48.dp)
                .padding(horizontal = 8.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // With the default 72 dp slots on a 360 dp wide screen, the title gets 360 - 16
            // (padding) - 144 = 200 dp.
            Box(
                modifier = Modifier.width(iconSlotWidth),
                contentAlignment = Alignment.CenterStart,
            ) {
                // The modifier order matters. clip comes before clickable, so the ripple is
                // rounded. The 22 dp radius is more than half of 34 dp, so the shape is a circle.
                // The padding after clickable shrinks the drawn icon to 34 - 20 = 14 dp inside a
                // 34 dp touch target. A null tint leaves the painter's own colours.
                Image(
                    painter = leftIconPainter,
                    contentDescription = leftIconDescription,
                    modifier = Modifier
                        .size(34.dp)
                        .clip(RoundedCornerShape(22.dp))
                        .clickable(onClick = onBackClick)
                        .padding(10.dp),
                    colorFilter = leftIconTint?.let { ColorFilter.tint(it) },
                )
            }
            Box(
                modifier = Modifier.weight(1f),
                contentAlignment = Alignment.Center,
            ) {
                // An empty title draws no text, but the weighted Box still takes its space, so the
                // side slots do not move.
                if (title.isNotEmpty()) {
                    Text(
                        text = title,
                        modifier = Modifier.fillMaxWidth(),
                        color = titleTextColor,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                }
            }
            Box(
                modifier = Modifier.width(iconSlotWidth),
                contentAlignment = Alignment.CenterEnd,
            ) {
                // Arrangement.End packs the subtitle and icon against the right edge of the slot.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The subtitle needs both the flag and non-empty text. When actionEnabled is
                    // false, the click is off and the text turns subtitleColor. The end padding is
                    // 4 dp before an icon, or 10 dp when it stands alone, matching the icon's own
                    // 10 dp margin.
                    if (showSubtitle && subtitle.isNotEmpty()) {
                        Text(
                            text = subtitle,
                            modifier = Modifier
                                .clickable(enabled = actionEnabled, onClick = onSubtitleClick)
                                .padding(start = 0.dp, top = 0.dp, end = if (actionIcon != null) 4.dp else 10.dp, bottom = 0.dp),
                            color = if (actionEnabled) actionTextColor else subtitleColor,
                            fontSize = 14.sp,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                        )
                    }
                    if (actionIcon != null) {
                        // The first padding sits outside the clickable area as a 10 dp margin. The
                        // inner 6 dp leaves a 22 dp icon. actionEnabled does not affect this
                        // click.
                        Image(
                            painter = actionIcon,
                            contentDescription = actionIconDescription,
                            modifier = Modifier
                                .padding(end = 10.dp)
                                .size(34.dp)
                                .clip(RoundedCornerShape(22.dp))
                                .clickable(onClick = onActionClick)
                                .padding(6.dp),
                            colorFilter = actionIconTint?.let { ColorFilter.tint(it) },
                        )
                    }
                }
            }
        }
        // A 1 dp full-width line in dividerColor, shown by default.
        if (showDivider) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(1.dp)
                    .background(dividerColor),
            )
        }
    }
}
