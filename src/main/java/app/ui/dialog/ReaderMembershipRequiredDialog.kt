/*
 * Shows a reader dialog that blocks a members-only chapter, with a close control, a header image,
 * a message and a membership button. The public function sets up the platform Dialog and passes
 * everything to DialogContent. DialogContent sizes the card from the measured one-line width of a
 * fixed prompt sentence plus both side paddings. Both callbacks come straight from the caller:
 * onDismissRequest serves the back key and the close icon, and onOpenMembership serves the button.
 * messageTextStyle is used both for the measurement and for the rendered message, so the two
 * widths agree.
 */
package app.ui.dialog

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.fendetra.view.R

import app.ui.components.ClearSystemDimBehind
import app.ui.components.DialogCardPanel
import app.ui.components.overlayOnWindowContent

/** 文案颜色（深灰） */
private val primaryTextColor = Color(0xFF333333)

/** 按钮背景色（橙色） */
private val buttonColor = Color(0xFFFF7700)

/** 关闭图标着色（灰色） */
private val iconTintColor = Color(0xFF666666)

// 卡片圆角
private val cardCornerRadius = 18.dp
// 按钮圆角
private val buttonCornerRadius = 24.dp
// 内容左右边距
private val horizontalPadding = 33.dp

/**
 * Used both to measure the fixed sentence and to draw the message, so changing it here keeps the
 * card width and the rendered text in step.
 */
private val messageTextStyle =
    TextStyle(
        fontSize = 15.sp,
        fontWeight = FontWeight.Normal,
        lineHeight = 22.sp,
    )

/**
 * 阅读器「仅限会员」拦截弹窗：右上角关闭按钮、头图、提示文案与开通会员按钮。
 *
 * @param message 提示文案
 * @param onDismissRequest 点击关闭图标或按返回键时的回调
 * @param onOpenMembership 点击底部按钮时的回调
 */
@Composable
fun ReaderMembershipRequiredDialog(
    message: String,
    onDismissRequest: () -> Unit,
    onOpenMembership: () -> Unit,
) {
    // Taps outside the card are ignored, so only the back key or the close icon reach
    // onDismissRequest. usePlatformDefaultWidth is off so the window does not cap the card at the
    // platform's default dialog width.
    Dialog(
        onDismissRequest = onDismissRequest,
        properties = DialogProperties(
            dismissOnBackPress = true,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false,
        ),
    ) {
        DialogContent(
            onDismissRequest = onDismissRequest,
            message = message,
            onOpenMembership = onOpenMembership,
        )
    }
}

/**
 * Builds the card inside the dialog window. Its width does not depend on message, so a message
 * longer than the fixed sentence wraps onto more lines instead of widening the card.
 */
@Composable
private fun DialogContent(
    onDismissRequest: () -> Unit,
    message: String,
    onOpenMembership: () -> Unit,
) {
    ClearSystemDimBehind()
    Box(modifier = Modifier.fillMaxSize().overlayOnWindowContent()) {
        // 卡片宽度 = 固定提示文案的单行宽度 + 左右边距
        val density = LocalDensity.current
        val textMeasurer = rememberTextMeasurer()
        // Keyed on density because converting messageTextStyle's sp sizes to pixels depends on it.
        // For example, a sentence measuring 280 dp gives a card 280 + 2 × 33 = 346 dp wide, which
        // leaves the column exactly 280 dp of inner width.
        val textWidthDp = remember(density, textMeasurer) {
            with(density) {
                // softWrap false with maxLines 1 measures the whole sentence on a single line
                // rather than at a wrapped width.
                textMeasurer.measure(
                    "该章节为会员内容,请开通会员后阅读",
                    messageTextStyle,
                    softWrap = false,
                    maxLines = 1,
                ).size.width.toDp() + (horizontalPadding * 2)
            }
        }

        // Fills the window and centres the card both horizontally and vertically.
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center,
        ) {
            // The positional arguments pass the measured width, the 18 dp rounded shape, a white
            // container colour and 0.dp.
            DialogCardPanel(
                Modifier.width(textWidthDp),
                RoundedCornerShape(cardCornerRadius),
                CardDefaults.cardColors(containerColor = Color.White),
                0.dp,
            ) {
                // Stacks the close button over the main column, so it sits in the top-right corner
                // without taking vertical space from the content.
                Box(modifier = Modifier.fillMaxWidth()) {
                    // ---- 右上角关闭按钮 ----
                    Box(
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .padding(top = 8.dp, end = 8.dp)
                            .size(36.dp)
                            .clickable(
                                interactionSource = remember { MutableInteractionSource() },
                                indication = null,
                                onClick = onDismissRequest,
                            ),
                        contentAlignment = Alignment.Center,
                    ) {
                        // The 14 dp icon sits centred in a 36 dp clickable box, which gives a
                        // larger touch area. indication null removes the press ripple, and the
                        // remembered interaction source survives recomposition.
                        Image(
                            painter = painterResource(id = R.mipmap.K),
                            contentDescription = "关闭",
                            modifier = Modifier.size(14.dp),
                            contentScale = ContentScale.Fit,
                            colorFilter = ColorFilter.tint(iconTintColor),
                        )
                    }

                    // ---- 主内容部分 ----
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = horizontalPadding, top = 20.dp, end = horizontalPadding, bottom = 24.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        // ---- 头图（220 × 86 dp） ----
                        Image(
                            painter = painterResource(id = R.mipmap.p0),
                            contentDescription = null,
                            modifier = Modifier.size(width = 220.dp, height = 86.dp),
                            contentScale = ContentScale.Crop,
                        )

                        // For a one-line message at font scale 1, the column height is about 20 +
                        // 86 + 12 + 22 + 20 + 44 + 24 = 228 dp.
                        Spacer(modifier = Modifier.height(12.dp))

                        // 提示文案
                        Text(
                            text = message,
                            modifier = Modifier.fillMaxWidth(),
                            color = primaryTextColor,
                            style = messageTextStyle,
                            textAlign = TextAlign.Center,
                        )

                        // The button fills the column width, so it spans the measured sentence
                        // width. All five elevation states are zero, so it stays flat when
                        // pressed, focused or hovered.
                        Spacer(modifier = Modifier.height(20.dp))

                        // ---- 开通会员按钮 ----
                        Button(
                            onClick = onOpenMembership,
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(44.dp),
                            shape = RoundedCornerShape(buttonCornerRadius),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = buttonColor,
                                contentColor = Color.White,
                            ),
                            elevation = ButtonDefaults.buttonElevation(
                                defaultElevation = 0.dp,
                                pressedElevation = 0.dp,
                                focusedElevation = 0.dp,
                                hoveredElevation = 0.dp,
                                disabledElevation = 0.dp,
                            ),
                            content = ReaderMembershipDialogSingletons.buttonLambda,
                        )
                    }
                }
            }
        }
    }
}
