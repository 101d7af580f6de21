package app.drama.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.ClickableText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private val StrikeColor = Color(0xFF999999)

private val accentColor = Color(0xFFFF7700)

@Composable
fun MembershipBottomShadowStrip() {
    // Alpha rises from 0 at the top to 0x22 (34/255, about 13%) at the bottom, so the 14dp strip
    // darkens toward its lower edge.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(14.dp)
            .background(
                brush = Brush.verticalGradient(
                    colorStops = arrayOf(
                        0f to Color.Transparent,
                        0.22f to Color(0x05000000),
                        0.48f to Color(0x0C000000),
                        0.72f to Color(0x16000000),
                        1f to Color(0x22000000),
                    ),
                ),
            ),
    )
}

@Composable
fun RechargeHintBlock(onRefresh: () -> Unit, onContact: () -> Unit) {
    // remember has no keys, so the string is built once and kept across recompositions. It holds
    // no callbacks, so new onRefresh or onContact lambdas still take effect through onClick.
    val refreshText =
        remember {
            buildAnnotatedString {
                withStyle(
                    SpanStyle(
                        color = StrikeColor,
                        fontSize = 12.sp,
                    ),
                ) {
                    append("如遇充值高峰,到账可能延迟，请耐心等待或 ")
                }
                // The tag must match the one queried in onClick below. Only the tag is checked;
                // the annotation value is never read.
                pushStringAnnotation(tag = "recharge_refresh", annotation = "")
                withStyle(SpanStyle(color = accentColor, fontSize = 12.sp, textDecoration = TextDecoration.Underline)) {
                    append("点此刷新")
                }
                // pop() closes the annotation right after the link text, so taps on the trailing
                // sentence find no annotation and do nothing.
                pop()
                withStyle(
                    SpanStyle(
                        color = StrikeColor,
                        fontSize = 12.sp,
                    ),
                ) {
                    append(" ，请勿重复充值。")
                }
            }
        }

    val contactText =
        remember {
            buildAnnotatedString {
                withStyle(
                    SpanStyle(
                        color = StrikeColor,
                        fontSize = 12.sp,
                    ),
                ) {
                    append("如充值后超过1小时未到账，请 ")
                }
                // This tag differs from the refresh one, so each text fires only its own callback.
                pushStringAnnotation(tag = "recharge_contact", annotation = "")
                withStyle(SpanStyle(color = accentColor, fontSize = 12.sp, textDecoration = TextDecoration.Underline)) {
                    append("联系客服")
                }
                pop()
                withStyle(
                    SpanStyle(
                        color = StrikeColor,
                        fontSize = 12.sp,
                    ),
                ) {
                    append(" 。")
                }
            }
        }

    // The spans set their own color and size, so this style mainly adds the 18sp line height. Font
    // padding is off, so no extra padding is added around the lines.
    val style =
        TextStyle(
            color = StrikeColor,
            fontSize = 12.sp,
            lineHeight = 18.sp,
            platformStyle = PlatformTextStyle(includeFontPadding = false),
        )

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        ClickableText(
            text = refreshText,
            style = style,
            onClick = { offset ->
                // Only react when the tapped character lies inside the annotated link span
                refreshText.getStringAnnotations(tag = "recharge_refresh", start = offset, end = offset)
                    .firstOrNull()
                    ?.let { onRefresh() }
            },
        )
        Spacer(Modifier.height(6.dp))
        ClickableText(
            text = contactText,
            style = style,
            onClick = { offset ->
                contactText.getStringAnnotations(tag = "recharge_contact", start = offset, end = offset)
                    .firstOrNull()
                    ?.let { onContact() }
            },
        )
    }
}
