package app.ui.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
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
import app.ui.components.DialogCardPanel
import app.ui.components.overlayOnWindowContent

/*
 * A two-button dialog with an optional title, a message and
 * left and right buttons.
 */

// Color palette
private val PrimaryTextColor = Color(0xFF333333)        // Dark gray for title and message text
/**
 * One color serves both the horizontal divider and the vertical one between the buttons.
 */
private val DividerColor = Color(0xFFECECEC)            // Divider color
private val SecondaryTextColor = Color(0xFF999999)      // Gray for the left button text
/**
 * Default for rightButtonColor; these colors are fixed and do not follow the Material theme.
 */
private val AccentColor = Color(0xFFFF7700)             // Orange for the right button

/**
 * Shows a two-button dialog with left and right buttons
 * 
 * @param title The title of the dialog (optional)
 * @param message The message to display in the dialog
 * @param leftButtonText Text for the left button
 * @param rightButtonText Text for the right button 
 * @param rightButtonColor Text color for the right button text (defaults to accent orange)
 * @param onDismissRequest Called when the dialog is dismissed
 * @param onLeftButtonClick Called when the left button is clicked
 * @param onRightButtonClick Called when the right button is clicked
 */
@Composable
fun ShowTwoButtonDialog(
    title: String? = null,
    message: String,
    leftButtonText: String,
    rightButtonText: String,
    rightButtonColor: Color = AccentColor,
    onDismissRequest: () -> Unit,
    onLeftButtonClick: () -> Unit,
    onRightButtonClick: () -> Unit
) {
    // Back press and outside taps go to onDismissRequest, not to the left button. The buttons do
    // not close the dialog themselves, so the caller must hide it in each callback. Turning off
    // the platform default width lets the card span the window minus its own padding.
    Dialog(
        onDismissRequest = onDismissRequest,
        properties = DialogProperties(
            dismissOnBackPress = true,
            dismissOnClickOutside = true,
            usePlatformDefaultWidth = false
        )
    ) {
        // Emitted before the Box, so the card is placed after it and draws over it.
        ClearSystemDimBehind()
        Box(
            modifier = Modifier
                .fillMaxSize()
                .overlayOnWindowContent(),
            contentAlignment = Alignment.TopStart
        ) {
            // This inner Box does the centering, leaving the outer Box to carry
            // overlayOnWindowContent.
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                // Card width is the window width minus 80dp (40dp per side); a 360dp window gives
                // a 280dp card. Elevation is 0, so only the scrim and the white container set it
                // apart.
                DialogCardPanel(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 40.dp),
                    shape = RoundedCornerShape(12.dp),
                    colors = CardDefaults.cardColors(
                        containerColor = Color.White
                    ),
                    elevation = 0.dp
                ) {
                    // Stacking order: optional title, message, divider, then the fixed 48dp button
                    // row.
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // Title - only if provided (not empty string)
                        if (!title.isNullOrEmpty()) {
                            // Inside this branch, title is smart-cast to a non-null String. An
                            // empty title counts as absent, so the else branch renders the message
                            // at 16sp with 24dp above it. With a title, the message drops to 15sp
                            // and 0dp top padding. Both branches keep 24dp below the message, so
                            // the gap above the divider stays the same.
                            Text(
                                text = title,
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(start = 20.dp, end = 20.dp, top = 24.dp, bottom = 8.dp),
                                color = PrimaryTextColor,
                                fontSize = 17.sp,
                                fontWeight = FontWeight.SemiBold,
                                textAlign = TextAlign.Center
                            )
                            
                            // Message with adjusted spacing after title
                            Text(
                                text = message,
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(start = 20.dp, end = 20.dp, top = 0.dp, bottom = 24.dp),
                                color = PrimaryTextColor,
                                fontSize = 15.sp,
                                fontWeight = FontWeight.Normal,
                                textAlign = TextAlign.Center
                            )
                        } else {
                            // Message with extended padding when there's no title
                            Text(
                                text = message,
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(horizontal = 20.dp, vertical = 24.dp),
                                color = PrimaryTextColor,
                                fontSize = 16.sp,
                                fontWeight = FontWeight.Normal,
                                textAlign = TextAlign.Center
                            )
                        }
                        
                        // Full-width divider directly after message, with 1dp thickness
                        HorizontalDivider(
                            thickness = 1.dp,
                            color = DividerColor
                        )
                        
                        // Horizontal buttons row
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(48.dp),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.Top
                        ) {
                            // Left button - with gray text
                            Box(
                                modifier = Modifier
                                    .weight(1f)
                                    .fillMaxHeight()
                                    .clickable { onLeftButtonClick() },
                                contentAlignment = Alignment.Center
                            ) {
                                // Each button gets weight 1f of the row width minus the 1dp
                                // divider. A 280dp card gives 139.5dp per button, and the whole
                                // Box is the tap target, not just the label.
                                Text(
                                    text = leftButtonText,
                                    color = SecondaryTextColor,
                                    fontSize = 16.sp
                                )
                            }
                            
                            // Vertical divider between buttons
                            Box(
                                modifier = Modifier
                                    .fillMaxHeight()
                                    .width(1.dp)
                                    .background(DividerColor)
                            )
                            
                            // Right button
                            Box(
                                modifier = Modifier
                                    .weight(1f)
                                    .fillMaxHeight()
                                    .clickable { onRightButtonClick() },
                                contentAlignment = Alignment.Center
                            ) {
                                // Medium weight sets this button apart from the left one even when
                                // rightButtonColor is changed from the default.
                                Text(
                                    text = rightButtonText,
                                    color = rightButtonColor, // Using customizable color
                                    fontSize = 16.sp,
                                    fontWeight = FontWeight.Medium
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
