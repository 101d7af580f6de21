/*
 * Renders a centered empty-state block: an optional picture, a required message, an optional
 * subtitle and an optional pill-shaped action, stacked top to bottom in a Column. The Box centers
 * that Column within whatever size the caller's modifier gives it. Each optional piece adds its
 * own spacer, so a gap appears only when that piece is shown.
 */
package app.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage

/**
 * Default fill for the action pill, opaque ARGB; the caller can override it via
 * actionBackgroundColor.
 */
private val accentColor = Color(0xFFFF7700)
private val mutedTextColor = Color(0xFF999999)

/**
 * 空状态组件。
 * 展示图片/图标 + 提示文案 + 可选副标题 + 可选操作按钮。
 */
@Composable
fun DukeEmptyState(
    message: String,
    modifier: Modifier = Modifier,
    iconRes: Int? = null,
    imageUrl: String? = null,
    imageWidth: Dp = 200.dp,
    imageHeight: Dp = 160.dp,
    titleColor: Color = mutedTextColor,
    titleFontSize: TextUnit = 14.sp,
    subtitle: String? = null,
    subtitleColor: Color = Color(0xFF999999),
    subtitleFontSize: TextUnit = 13.sp,
    actionText: String = "",
    showAction: Boolean = false,
    onAction: () -> Unit = {},
    actionBackgroundColor: Color = accentColor
) {
    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            // Shows at most one picture, and iconRes is checked first, so when both are given the
            // URL is ignored; with no iconRes and a null or blank URL, no picture is drawn.
            when {
                iconRes != null -> {
                    Image(
                        painter = painterResource(iconRes),
                        contentDescription = null,
                        modifier = Modifier.size(imageWidth, imageHeight),
                        contentScale = ContentScale.Fit
                    )
                }
                // A URL of only spaces, such as "  ", counts as blank and is skipped rather than
                // handed to Coil.
                imageUrl != null && !imageUrl.isBlank() -> {
                    AsyncImage(
                        model = imageUrl,
                        contentDescription = null,
                        modifier = Modifier.size(imageWidth, imageHeight),
                        contentScale = ContentScale.Fit
                    )
                }
            }

            // Repeats the picture conditions from the when above so the 16dp gap follows only a
            // drawn picture; if those branches change, this test must change with them.
            if (iconRes != null || (imageUrl != null && !imageUrl.isBlank())) {
                Spacer(modifier = Modifier.height(16.dp))
            }

            // The message is always drawn, even when empty; the 32dp side padding keeps wrapped
            // lines off the edges.
            Text(
                text = message,
                color = titleColor,
                fontSize = titleFontSize,
                textAlign = TextAlign.Center,
                modifier = Modifier.padding(horizontal = 32.dp)
            )

            // Null becomes empty and whitespace is trimmed: "  hi " shows "hi", while "   " hides
            // both the subtitle and its 8dp spacer.
            val cleanSubtitle = subtitle?.trim()?.toString() ?: ""
            if (cleanSubtitle.isNotEmpty()) {
                Spacer(modifier = Modifier.height(8.dp))
                Text(
                    text = cleanSubtitle,
                    color = subtitleColor,
                    fontSize = subtitleFontSize,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.padding(horizontal = 32.dp)
                )
            }

            // Needs both the flag and non-empty text, so showAction with the default "" shows
            // nothing; the text is not trimmed, so " " still draws a pill.
            if (showAction && actionText.isNotEmpty()) {
                Spacer(modifier = Modifier.height(24.dp))
                // Clip comes before background so the fill is rounded, and clickable wraps the
                // padding so the whole pill is the tap target.
                Text(
                    text = actionText,
                    color = Color.White,
                    fontSize = 15.sp,
                    modifier = Modifier
                        .clip(RoundedCornerShape(22.dp))
                        .background(actionBackgroundColor)
                        .clickable { onAction() }
                        .padding(horizontal = 28.dp, vertical = 10.dp)
                )
            }
        }
    }
}
