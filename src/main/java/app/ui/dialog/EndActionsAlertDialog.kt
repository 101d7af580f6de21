/*
 * Shows a modal alert with a title and two text buttons placed at the trailing end of a white
 * card. EndActionsAlertDialog opens a Compose Dialog, and DialogContent centres the card inside a
 * full-window box. DialogBody then lays out the title above the button row. Tapping a button only
 * calls its callback, so the dialog stays on screen until the caller stops composing it.
 */
package app.ui.dialog

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import app.ui.components.ClearSystemDimBehind
import app.ui.components.overlayOnWindowContent
import app.ui.components.DialogCardPanel

/**
 * Opaque default colours; the title colour is fixed, while both button colours can be overridden
 * through parameters.
 */
val TitleTextColor = Color(0xFF333333)
val LeftButtonTextColor = Color(0xFF999999)
val RightButtonTextColor = Color(0xFFFF7700)

/**
 * The centered flag only changes the title's text alignment, never the buttons. Back presses and
 * outside taps go to onDismissRequest, and button taps go only to their own callbacks.
 */
@Composable
fun EndActionsAlertDialog(
title: String,
centered: Boolean = false,
leftButtonText: String,
rightButtonText: String,
leftButtonTextColor: Color = LeftButtonTextColor,
rightButtonTextColor: Color = RightButtonTextColor,
onDismissRequest: () -> Unit,
onLeftButtonClick: () -> Unit,
onRightButtonClick: () -> Unit
) {
    // With usePlatformDefaultWidth false, the content can span the whole window width, so the
    // card's own horizontal padding alone sets its width.
    Dialog(
        onDismissRequest = onDismissRequest,
        properties = DialogProperties(
            dismissOnBackPress = true,
            dismissOnClickOutside = true,
            usePlatformDefaultWidth = false,
        )
    ) {
        DialogContent(
            centered = centered,
            title = title,
            leftButtonText = leftButtonText,
            rightButtonText = rightButtonText,
            leftButtonTextColor = leftButtonTextColor,
            rightButtonTextColor = rightButtonTextColor,
            onLeftButtonClick = onLeftButtonClick,
            onRightButtonClick = onRightButtonClick
        )
    }
}

@Composable
private fun DialogContent(
    centered: Boolean,
    title: String,
    leftButtonText: String,
    rightButtonText: String,
    leftButtonTextColor: Color,
    rightButtonTextColor: Color,
    onLeftButtonClick: () -> Unit,
    onRightButtonClick: () -> Unit
) {
    // Runs inside the dialog window before the overlay box is laid out.
    ClearSystemDimBehind()
    // The outer box fills the dialog window and carries overlayOnWindowContent, so the centred
    // card is positioned against the full window.
    Box(
        modifier = Modifier.fillMaxSize().overlayOnWindowContent(),
        contentAlignment = Alignment.TopStart
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize(),
            contentAlignment =
                Alignment.Center
        ) {
            // The card takes the full width minus 40dp on each side, so a 360dp-wide window gives
            // a 280dp card. It has 4dp corners, a white container and no elevation.
            DialogCardPanel(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 40.dp, vertical = 0.dp),
                shape = RoundedCornerShape(4.dp),
                colors = CardDefaults.cardColors(
                    containerColor = Color.White
                ),
                elevation = 0.dp,
            ) {
                DialogBody(
                    centered = centered,
                    title = title,
                    leftButtonText = leftButtonText,
                    rightButtonText = rightButtonText,
                    leftButtonTextColor = leftButtonTextColor,
                    rightButtonTextColor = rightButtonTextColor,
                    onLeftButtonClick = onLeftButtonClick,
                    onRightButtonClick = onRightButtonClick
                )
            }
        }
    }
}

/**
 * Lays out the title and the button row as a column inside the card.
 */
@Composable
private fun DialogBody(
    centered: Boolean,
    title: String,
    leftButtonText: String,
    rightButtonText: String,
    leftButtonTextColor: Color,
    rightButtonTextColor: Color,
    onLeftButtonClick: () -> Unit,
    onRightButtonClick: () -> Unit
) {
    // Arrangement.End pushes both buttons to the trailing edge, keeping the left one before the
    // right one. Each clickable comes before its padding, so the padded area is part of the touch
    // target. The right button's 16dp start padding is the gap between the buttons, and that gap
    // also responds to its tap.
    Column(
        modifier = Modifier
            .fillMaxWidth()
    ) {
        // 标题
        Text(
            text = title,
            color = TitleTextColor,
            fontSize = 16.sp,
            fontWeight = FontWeight.Normal,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp, vertical = 24.dp),
            textAlign = if (centered) TextAlign.Center else TextAlign.Start,
            lineHeight = 22.sp
        )

        // 按钮行
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 20.dp, top = 0.dp, end = 20.dp, bottom = 16.dp),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // 左按钮
            Text(
                text = leftButtonText,
                color = leftButtonTextColor,
                fontSize = 16.sp,
                fontWeight = FontWeight.Normal,
                modifier = Modifier
                    .clickable(onClick = onLeftButtonClick)
                    .padding(horizontal = 8.dp, vertical = 8.dp)
            )

            // 右按钮
            Text(
                text = rightButtonText,
                color = rightButtonTextColor,
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium,
                modifier = Modifier
                    .clickable(onClick = onRightButtonClick)
                    .padding(start = 16.dp, top = 8.dp, end = 8.dp, bottom = 8.dp)
            )
        }
    }
}
