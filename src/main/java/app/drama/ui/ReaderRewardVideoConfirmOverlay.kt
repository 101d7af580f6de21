/*
 * Draws a full-screen dimmed overlay with a centred dialog card and an image that hangs over the
 * card's top edge. The card holds a close icon, a prompt and two buttons.
 * ReaderRewardVideoConfirmOverlay sets the colours and sizes and lays out the scrim, the card and
 * the image. CardContent runs inside the Card's column and places the close icon, the text and the
 * button row. Each tap only calls one of the three callbacks the caller passes in, and both button
 * labels come from composable lambdas held by RewardVideoSingletons.
 */
package app.drama.ui

import android.content.res.Configuration
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.zIndex
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.fendetra.view.R

/**
 * 阅读器：观看激励视频解锁 / 开通 VIP 的确认蒙层。
 */
@Composable
fun ReaderRewardVideoConfirmOverlay(
    onCloseExitReader: () -> Unit,
    onUnlockWithVideo: () -> Unit,
    onOpenMembership: () -> Unit
) {
    // The pale tint fills the video button and the orange fills the membership button. The video
    // button uses the orange for its text, so the two buttons swap the pair.
    val primaryColor = Color(0xffFFF2EC)
    val secondaryColor = Color(0xffFF7700)
    val imageWidth = 124.dp
    val imageHeight = 130.dp
    val cornerRadius = 18.dp
    val cardTopPadding = 44.dp
    val buttonCornerRadius = 24.dp
    val dialogWidth = 320.dp
    // LocalConfiguration is read during composition, so a rotation recomposes the overlay and
    // switches it to the other width rule.
    val configuration = LocalConfiguration.current
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // This source is used only by the scrim's ripple-free click below.
    val interactionSource = remember { MutableInteractionSource() }
    // This is passed down to CardContent, which reads the two button-content lambdas from it.
    val super_ = RewardVideoSingletons
    // 130 / 2 + 10 = 75dp. The card starts 75dp below the image's top, so the 130dp image reaches
    // 55dp into the card.
    val imageOverlapOffset = imageHeight / 2 + 10.dp

    // The full-screen scrim is 52% black and raised over its siblings with zIndex 25. Its empty
    // click handler with null indication swallows taps, so nothing beneath the overlay reacts and
    // tapping outside the card does not dismiss it.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .zIndex(25f)
            .background(Color.Black.copy(alpha = 0.52f))
            .clickable(interactionSource, null) { },
        contentAlignment = Alignment.Center
    ) {
        // Landscape uses a fixed 320dp width and portrait uses 80% of the available width. In both
        // cases 8dp side padding is then taken inside that width.
        Box(
            modifier = Modifier
                .then(
                    if (isLandscape) {
                        Modifier.width(dialogWidth)
                    } else {
                        Modifier.fillMaxWidth(0.8f)
                    }
                )
                .padding(horizontal = 8.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // The top padding equals the overlap offset, which leaves room above the card for the
            // upper part of the image.
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = imageOverlapOffset),
                shape = RoundedCornerShape(cornerRadius),
                colors = CardDefaults.cardColors(
                    containerColor = Color.White
                ),
                elevation = CardDefaults.cardElevation(
                    defaultElevation = 8.dp
                )
            ) {
                // CardContent is an extension on ColumnScope, so it can be called directly inside
                // the Card's column content.
                CardContent(
                    onCloseExitReader = onCloseExitReader,
                    onUnlockWithVideo = onUnlockWithVideo,
                    onOpenMembership = onOpenMembership,
                    primaryColor = primaryColor,
                    secondaryColor = secondaryColor,
                    buttonCornerRadius = buttonCornerRadius,
                    cardTopPadding = cardTopPadding,
                    super_ = super_
                )
            }
            // The image is declared after the Card, so it draws over the card's top edge.
            // TopCenter centres it in the padded outer box, which has the same width as the card.
            Image(
                painter = painterResource(id = R.mipmap.t0),
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .width(imageWidth)
                    .height(imageHeight),
                contentScale = ContentScale.Fit
            )
        }
    }
}

@Composable
private fun ColumnScope.CardContent(
    onCloseExitReader: () -> Unit,
    onUnlockWithVideo: () -> Unit,
    onOpenMembership: () -> Unit,
    primaryColor: Color,
    secondaryColor: Color,
    buttonCornerRadius: androidx.compose.ui.unit.Dp,
    cardTopPadding: androidx.compose.ui.unit.Dp,
    super_: RewardVideoSingletons
) {
    // This source is separate from the scrim's and is used only for the close icon's ripple-free
    // click.
    val interactionSource = remember { MutableInteractionSource() }
    Box(
        modifier = Modifier.fillMaxWidth(),
        contentAlignment = Alignment.TopStart
    ) {
        // A 36dp touch area surrounds the 14dp icon and is pinned to the top-right corner. zIndex
        // 1 keeps it above the full-width Column declared after it, which would otherwise be
        // stacked on top.
        Box(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(top = 2.dp, end = 2.dp)
                .size(36.dp)
                .clickable(
                    indication = null,
                    interactionSource = interactionSource,
                    onClick = onCloseExitReader
                )
                .zIndex(1f),
            contentAlignment = Alignment.Center
        ) {
            // The grey tint replaces the drawable's own colours, so the icon looks the same
            // whatever the resource's colours are.
            Image(
                painter = painterResource(R.mipmap.K),
                contentDescription = "关闭并退出阅读",
                modifier = Modifier.size(14.dp),
                contentScale = ContentScale.Fit,
                colorFilter = ColorFilter.tint(Color(0xFF666666))
            )
        }

        // The text starts cardTopPadding (44dp) below the card top, while the image reaches 55dp
        // into the card. The 22dp side padding narrows both the text and the button row.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = 22.dp,
                    top = cardTopPadding,
                    end = 22.dp,
                    bottom = 24.dp
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = "看一段小视频可免费阅读",
                modifier = Modifier.fillMaxWidth(),
                color = Color(0xFF333333),
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center
            )
            Spacer(modifier = Modifier.height(20.dp))
            // Both buttons take weight 1f, so they split the row width, minus the 12dp gap,
            // equally. For a 250dp row, each button gets 119dp.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Every elevation is zero, so the video button stays flat in every state, while
                // the membership button keeps the default Material elevation. Its label comes from
                // super_.unlockTextLambda, which fills Button's RowScope content slot.
                Button(
                    onClick = onUnlockWithVideo,
                    modifier = Modifier
                        .weight(1f)
                        .height(38.dp),
                    shape = RoundedCornerShape(buttonCornerRadius),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = primaryColor,
                        contentColor = secondaryColor
                    ),
                    elevation = ButtonDefaults.buttonElevation(
                        defaultElevation = 0.dp,
                        pressedElevation = 0.dp,
                        focusedElevation = 0.dp,
                        hoveredElevation = 0.dp,
                        disabledElevation = 0.dp
                    ),
                    content = super_.unlockTextLambda
                )
                // The orange fill with white text makes this the emphasised action. Its label
                // comes from super_.vipTextLambda.
                Button(
                    onClick = onOpenMembership,
                    modifier = Modifier
                        .weight(1f)
                        .height(38.dp),
                    shape = RoundedCornerShape(buttonCornerRadius),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = secondaryColor,
                        contentColor = Color.White
                    ),
                    content = super_.vipTextLambda
                )
            }
        }
    }
}
