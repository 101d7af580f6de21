package app.drama.ui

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
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.dp
import app.ui.AgreementLinkedText
import com.fendetra.view.R

private val PromoColor = Color(0xFFF5F5F5)


private val TitleColor = Color(0xFF333333)


private val StrikeColor = Color(0xFF999999)


private val colorLightHighlight = Color(0xFFFFFBEF)


private val whiteColor = Color(0xFFFFFFFF)

/**
 * Bottom purchase bar. Tapping the buy button calls onBuyClick whatever agreeChecked is, so any
 * check that the agreement was accepted has to happen in onBuyClick.
 */
@Composable
fun BottomBuyBar(selectedTier: MembershipTier, agreeChecked: Boolean, onToggleAgree: () -> Unit, agreementAnnotatedString: AnnotatedString, onAgreementLinkClick: (String, String) -> Unit, onBuyClick: () -> Unit) {
    // Keyed only on label and priceYuan, the two tier fields read below, so the text is rebuilt
    // only when one of them changes.
    val priceAnnotated = remember(selectedTier.label, selectedTier.priceYuan) {
        buildAnnotatedString {
            withStyle(SpanStyle(color = colorLightHighlight, fontSize = 14.sp, fontWeight = FontWeight.Medium)) {
                append("¥")
            }
            withStyle(SpanStyle(color = colorLightHighlight, fontSize = 20.sp, fontWeight = FontWeight.Bold)) {
                append(selectedTier.priceYuan)
            }
            withStyle(SpanStyle(color = colorLightHighlight, fontSize = 14.sp, fontWeight = FontWeight.Medium)) {
                // For example, price "30" and label "X" give "¥30  (XVIP)", with the amount larger
                // and bold.
                append("  (${selectedTier.label}VIP)")
            }
        }
    }
    Column(modifier = Modifier
        .fillMaxWidth()
        .background(whiteColor), horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.Top) {
        BottomShadowStrip()
        Column(modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 12.dp), horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.Top) {
    // 立即开通按钮
            Box(modifier = Modifier
                .fillMaxWidth()
                .height(52.dp)
                .clip(RoundedCornerShape(28.dp)), contentAlignment = Alignment.TopStart) {
                // The clip radius of 28dp is more than half the 52dp height, so the background
                // image is cut to a pill with round ends.
                Image(modifier = Modifier.fillMaxSize(), painter = painterResource(id = R.mipmap.w), contentDescription = null, contentScale = ContentScale.Crop)
                Row(modifier = Modifier
                    .fillMaxSize()
                    .padding(start = 8.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                    // weight(1f) with a single line and ellipsis lets the price shrink and
                    // truncate, so the button keeps its 112dp minimum width.
                    Text(modifier = Modifier
                        .weight(1f)
                        .padding(start = 16.dp, end = 8.dp), text = priceAnnotated, overflow = TextOverflow.Ellipsis, softWrap = false, maxLines = 1,
                        style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false)))
                    // 按钮内容
                    Box(modifier = Modifier
                        .fillMaxHeight()
                        .widthIn(min = 112.dp)
                        .clickable(onClick = onBuyClick)
                        .padding(horizontal = 20.dp), contentAlignment = Alignment.Center) {
                        Text(text = "立即开通", color = whiteColor, fontSize = 16.sp, fontWeight = FontWeight.Medium,
                            style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false)))
                    }
                }
            }
            Spacer(modifier = Modifier.height(4.dp))
            // 协议行
            Box(modifier = Modifier.fillMaxWidth(), Alignment.Center) {
                Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                    Image(painter = painterResource(id = R.mipmap.l), contentDescription = if (agreeChecked) "已同意" else "未同意", modifier = Modifier
                        .size(10.dp)
                        .clickable(onClick = { onToggleAgree() }))

                    AgreementLinkedText(
                        modifier = Modifier.padding(start = 4.dp),                        color = StrikeColor,
                        text = agreementAnnotatedString,
                        style = TextStyle(fontSize = 10.sp, lineHeight = 17.sp),
                        onLinkClick = onAgreementLinkClick
                    )
                }
            }
        }
    }
}
