/*
 * Shows a modal sign-in popup with seven days of coin rewards, a sign-in button and a close icon.
 * The public composable runs the incoming list through padToWeek and returns without showing
 * anything when that gives null. Otherwise it opens a Dialog whose content is SignInPopupContent,
 * which stacks the day grid above the button on a painted, rounded card. WelfareSignInPopupGrid
 * puts days 1–4 in one row and days 5–7 in a second, and WelfareSignInPopupDayItem draws each day
 * in colours and an icon that follow its state. The button and close icon only invoke the caller's
 * callbacks, and the popup keeps no state of its own.
 */
package app.ui.dialog

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.paint
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.fendetra.view.R

import app.welfare.padToWeek
import app.ui.components.ClearSystemDimBehind
import app.ui.components.overlayOnWindowContent

/**
 * These state colours are looked up by WelfareSignInPopupDayItem; Expired days reuse the Signed
 * text and background colours instead of having their own.
 */
private val colorWhite = Color(0xFFFFFFFF)
private val colorAccent = Color(0xFFFFE2A6)          // #FFE2A6
private val colorText = Color(0xFF914D27)            // #914D27
private val colorSignedText = Color(0x997E6644)      // #997E6644
private val colorSignedBackground = Color(0xFFF5F5F5) // #F5F5F5
private val colorCurrentText = Color(0xFFFFFFFF)
private val colorCurrentBackground = Color(0xFFFF7700) // #FF7700
private val colorFutureText = Color(0xFF7E6644)
private val colorFutureBackground = Color(0xFFF5F5F5)
private val colorDayNumberText = Color(0xFF999999)

/**
 * Both cell layouts use this shape, so the wide reward cell has the same 12dp corners as the
 * ordinary cells.
 */
private val dayCellShape = RoundedCornerShape(12.dp)
private val gridHorizontalPadding = 8.dp
private val gridSpacing = 10.dp
private val smallSpacing = 12.dp
private val mediumSpacing = 10.dp
private val checkmarkSize = 24.dp
private val dayItemSpacing = 8.dp
private val iconSize = 30.dp
private val dayItemPadding = 18.dp
private val dayCellHeight = 78.dp
private val dayTextSize = 14.sp

private val labelSpacing: Dp = 8.dp
private val gridRowSpacing: Dp = 14.dp
/**
 * Each grid row holds a cell, the gap and the label under it: 78 + 8 + 14 = 100dp. The two-row
 * grid is therefore 100 + 10 (gridSpacing) + 100 = 210dp tall.
 */
private val gridRowHeight: Dp = dayCellHeight + labelSpacing + gridRowSpacing
/**
 * Insets only the card's children, so the top 125dp of the painted card stays visible above the
 * grid.
 */
private val dialogTopPadding: Dp = 125.dp

/**
 * Entry point. Callers pass per-day state and coins plus the two callbacks, and buttonText falls
 * back to a fixed Chinese label when omitted.
 */
@Composable
fun WelfareCenterSignInPopupDialog(
    signInDays: List<SignInDay>,
    onDismissRequest: () -> Unit,
    onSignInNow: () -> Unit,
    buttonText: String = "立即签到",
) {
    // 转换签到数据，结果为空时不显示弹窗
    val validatedDays = signInDays.padToWeek() ?: return

    // Turning off includeFontPadding removes the platform's extra font padding, so text boxes
    // match their line heights and fit inside the fixed cell and row heights above.
    val rowTextStyle = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false))

    val dialogShape = RoundedCornerShape(16.dp)

    // With usePlatformDefaultWidth = false the content may span the whole window width, so the
    // 28dp side padding in SignInPopupContent alone sets the card's margins. Back press calls
    // onDismissRequest.
    Dialog(
        onDismissRequest = onDismissRequest,
        properties = DialogProperties(
            dismissOnBackPress = true,
            dismissOnClickOutside = true,
            usePlatformDefaultWidth = false
        )
    ) {
        // The grid receives the validated list rather than the raw signInDays, so its fixed
        // indexes 0–6 read padToWeek's output.
        SignInPopupContent(
            dialogShape = dialogShape,
            onDismissRequest = onDismissRequest,
            signInDays = validatedDays,
            rowTextStyle = rowTextStyle,
            onSignInNow = onSignInNow,
            buttonText = buttonText
        )
    }
}

@Composable
private fun SignInPopupContent(
    dialogShape: RoundedCornerShape,
    onDismissRequest: () -> Unit,
    signInDays: List<SignInDay>,
    rowTextStyle: TextStyle,
    onSignInNow: () -> Unit,
    buttonText: String
) {
    ClearSystemDimBehind()

    Box(
        modifier = Modifier
            .fillMaxSize()
            .overlayOnWindowContent()
    ) {
        // The 28dp horizontal padding is the card's margin from the window edges, and Center
        // places the card mid-screen whatever its height.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 28.dp),
            contentAlignment = Alignment.Center
        ) {
            // Wraps the card and the close icon together. wrapContentHeight makes this box exactly
            // as tall as the card, so TopEnd for the icon means the card's top-right corner.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentHeight(Alignment.Top)
            ) {
                // Modifier order matters here. clip comes before paint, so the cropped image is
                // cut to the 16dp rounded shape. Both paddings come after paint, so they inset
                // only the children while the image fills the whole card. The card's 12dp plus the
                // grid's 8dp put the cells 20dp from the card's sides.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .wrapContentHeight(Alignment.Top)
                        .clip(dialogShape)
                        .paint(
                            painter = painterResource(R.mipmap.S0),
                            contentScale = ContentScale.Crop
                        )
                        .padding(horizontal = 12.dp, vertical = 0.dp)
                        .padding(top = dialogTopPadding, bottom = 16.dp),
                ) {
                    WelfareSignInPopupGrid(signInDays, rowTextStyle)
                    Spacer(modifier = Modifier.height(16.dp))
                    // The button is inset 12dp per side and clipped to a 25dp pill before
                    // background and clickable, so the fill and press ripple follow the rounded
                    // shape. The 14dp vertical padding sits inside the clickable area, which
                    // enlarges the touch target.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = smallSpacing)
                            .clip(RoundedCornerShape(25.dp))
                            .background(colorAccent)
                            .clickable(onClick = onSignInNow)
                            .padding(vertical = 14.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = buttonText,
                            color = colorText,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold,
                            style = rowTextStyle
                        )
                    }
                }

                // Declared after the Column, so it draws over the card. Its padding comes before
                // size, so the 24dp icon sits 4dp down and 8dp in from the corner, and only that
                // 24dp square is clickable.
                Image(
                    painter = painterResource(R.mipmap.d1),
                    contentDescription = "关闭",
                    modifier = Modifier
                        .padding(top = 4.dp, end = 8.dp)
                        .align(Alignment.TopEnd)
                        .size(24.dp)
                        .clickable(onClick = onDismissRequest)
                )
            }
        }
    }
}

/**
 * Draws one day: a 78dp coloured cell with a day label 8dp below it. rewardDay switches between a
 * stacked layout, with coins above the icon, and a horizontal one, with the icon on the left and
 * "+"-prefixed coins on the right.
 */
@Composable
private fun WelfareSignInPopupDayItem(
    day: SignInDay,
    dayNumber: Int,
    rewardDay: Boolean,
    rowTextStyle: TextStyle,
) {
    // color Unspecified lets each Text's color argument supply the state colour. lineHeight equal
    // to fontSize, with no font padding, keeps the coin text exactly one 14sp line tall.
    val numberStyle = TextStyle(
        color = Color.Unspecified,
        fontSize = dayTextSize,
        fontWeight = FontWeight.Medium,
        lineHeight = dayTextSize,
        platformStyle = PlatformTextStyle(includeFontPadding = false)
    )
    // These whens have no else branch, so adding a value to SignInItemState stops compilation
    // until all three map it. Only Signed gets the h0 icon; Current, Future and Expired share N0.
    val background = when (day.state) {
        SignInItemState.Signed -> colorSignedBackground
        SignInItemState.Current -> colorCurrentBackground
        SignInItemState.Future -> colorFutureBackground
        SignInItemState.Expired -> colorSignedBackground
    }
    val contentColor = when (day.state) {
        SignInItemState.Signed -> colorSignedText
        SignInItemState.Current -> colorCurrentText
        SignInItemState.Future -> colorFutureText
        SignInItemState.Expired -> colorSignedText
    }
    val statusIconRes = when (day.state) {
        SignInItemState.Signed -> R.mipmap.h0
        SignInItemState.Current -> R.mipmap.N0
        SignInItemState.Future -> R.mipmap.N0
        SignInItemState.Expired -> R.mipmap.N0
    }

    // For example, coins = 50 shows "50" in an ordinary cell and "+50" in the reward cell.
    val coinsText = day.coins.toString()
    val coinsDisplayText = if (rewardDay) {
        "+$coinsText"
    } else {
        coinsText
    }

    // fillMaxHeight takes the row's full 100dp, and Top arrangement keeps the cell at the top with
    // the label under it, leaving any spare height at the bottom.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        if (rewardDay) {
            // The weighted Spacer pushes the coin text against the right padding, so the icon sits
            // 18dp from the left edge and the text ends 18dp from the right.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(dayCellHeight)
                    .clip(dayCellShape)
                    .background(background)
                    .padding(horizontal = dayItemPadding),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Image(
                    painter = painterResource(statusIconRes),
                    contentDescription = null,
                    modifier = Modifier.size(iconSize)
                )
                Spacer(modifier = Modifier.weight(1f))
                Text(
                    text = coinsDisplayText,
                    color = contentColor,
                    textAlign = TextAlign.End,
                    maxLines = 1,
                    style = numberStyle
                )
            }
        } else {
            // With no vertical arrangement the content stacks from the top. At font scale 1 it
            // uses 12 + 14 + 10 + 24 + 8 = 68dp of the 78dp cell, and larger font scales use up
            // the remaining 10dp.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(dayCellHeight)
                    .clip(dayCellShape)
                    .background(background),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Spacer(modifier = Modifier.height(smallSpacing))
                Text(
                    text = coinsDisplayText,
                    color = contentColor,
                    maxLines = 1,
                    style = numberStyle
                )
                Spacer(modifier = Modifier.height(mediumSpacing))
                Image(
                    painter = painterResource(statusIconRes),
                    contentDescription = null,
                    modifier = Modifier.size(checkmarkSize)
                )
                Spacer(modifier = Modifier.height(dayItemSpacing))
            }
        }
        Spacer(modifier = Modifier.height(labelSpacing))
        // The label comes from dayNumber, not from the SignInDay, so the cell's position in the
        // grid alone decides it.
        Text(
            text = "第${dayNumber}天",
            color = colorDayNumberText,
            fontSize = 11.sp,
            lineHeight = 12.sp,
            maxLines = 1,
            style = rowTextStyle,
        )
    }
}

/**
 * A fixed two-row layout that reads indexes 0 through 6 of signInDays directly, so the list must
 * hold at least seven entries.
 */
@Composable
private fun WelfareSignInPopupGrid(signInDays: List<SignInDay>, rowTextStyle: TextStyle) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = gridHorizontalPadding),
        verticalArrangement = Arrangement.spacedBy(gridSpacing),
        horizontalAlignment = Alignment.Start,
    ) {
        // Four cells of weight 1 share the row with three 10dp gaps. On a 280dp-wide row each cell
        // is (280 − 30) / 4 = 62.5dp.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(gridRowHeight),
            horizontalArrangement = Arrangement.spacedBy(gridSpacing),
            verticalAlignment = Alignment.Top
        ) {
            repeat(4) { index ->
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                ) {
                    WelfareSignInPopupDayItem(
                        signInDays[index],
                        dayNumber = index + 1,
                        rewardDay = false,
                        rowTextStyle = rowTextStyle
                    )
                }
            }
        }
        // Weights 1, 1 and 2 with two 10dp gaps: at 280dp one weight unit is (280 − 20) / 4 =
        // 65dp. Days 5 and 6 are then 65dp wide and day 7 is 130dp, slightly narrower than two
        // first-row cells plus their gap (135dp).
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(gridRowHeight),
            horizontalArrangement = Arrangement.spacedBy(gridSpacing),
            verticalAlignment = Alignment.Top
        ) {
            Box(modifier = Modifier
                .weight(1f)
                .fillMaxHeight()) { WelfareSignInPopupDayItem(signInDays[4], dayNumber = 5, rewardDay = false, rowTextStyle = rowTextStyle) }
            Box(modifier = Modifier
                .weight(1f)
                .fillMaxHeight()) { WelfareSignInPopupDayItem(signInDays[5], dayNumber = 6, rewardDay = false, rowTextStyle = rowTextStyle) }
            // The seventh day is the only one drawn with rewardDay = true.
            Box(modifier = Modifier
                .weight(2f)
                .fillMaxHeight()) { WelfareSignInPopupDayItem(signInDays[6], dayNumber = 7, rewardDay = true, rowTextStyle = rowTextStyle) }
        }
    }
}
