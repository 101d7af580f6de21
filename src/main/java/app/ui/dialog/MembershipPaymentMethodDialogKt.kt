/*
 * Shows a modal sheet for choosing how to pay a membership price and then confirming the payment.
 * MembershipPaymentMethodDialog opens a platform Dialog. DialogContent places a centered white
 * card over the window, and DialogBody stacks the title with a close icon, the price, one row per
 * method and a confirm button. Selection is not stored here: the caller passes `selected`, row
 * taps report through onSelectedChange, and confirm sends back whatever `selected` was passed. So
 * the radio marks and the confirm payload change only after the caller supplies a new option.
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
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import app.payment.PaymentUiOption
import app.ui.components.ClearSystemDimBehind
import app.ui.components.overlayOnWindowContent
import app.ui.components.DialogCardPanel
import com.fendetra.view.R

/**
 * Back press, a tap outside and the close icon all call onDismissRequest; the dialog stays on
 * screen until the caller stops composing it.
 */
@Composable
fun MembershipPaymentMethodDialog(
    priceYuan: String,
    methods: List<PaymentUiOption>,
    selected: PaymentUiOption,
    onSelectedChange: (PaymentUiOption) -> Unit,
    onDismissRequest: () -> Unit,
    onConfirmPay: (PaymentUiOption) -> Unit
) {
    // With usePlatformDefaultWidth off, the card's width is set only by its own 36.dp side
    // padding, not by the platform's default dialog width.
    Dialog(
        onDismissRequest = onDismissRequest,
        properties = DialogProperties(dismissOnBackPress = true, dismissOnClickOutside = true, usePlatformDefaultWidth = false)
    ) {
        DialogContent(priceYuan, onConfirmPay, selected, onDismissRequest, methods, onSelectedChange)
    }
}

@Composable
private fun DialogContent(
    priceYuan: String,
    onConfirmPay: (PaymentUiOption) -> Unit,
    selected: PaymentUiOption,
    onDismissRequest: () -> Unit,
    methods: List<PaymentUiOption>,
    onSelectedChange: (PaymentUiOption) -> Unit
) {
    ClearSystemDimBehind()
    // The outer box fills the window and applies overlayOnWindowContent. Its TopStart alignment
    // has no visible effect because its only child also fills it.
    Box(
        modifier = Modifier.fillMaxSize().overlayOnWindowContent(),
        contentAlignment = Alignment.TopStart
    ) {
        // This inner full-size box does the real centering of the card on both axes.
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            DialogCardPanel(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 36.dp),
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = Color.White),
                elevation = 0.dp
            ) {
                DialogBody(priceYuan, onConfirmPay, selected, onDismissRequest, methods, onSelectedChange)
            }
        }
    }
}

@Composable
private fun DialogBody(
    priceYuan: String,
    onConfirmPay: (PaymentUiOption) -> Unit,
    selected: PaymentUiOption,
    onDismissRequest: () -> Unit,
    methods: List<PaymentUiOption>,
    onSelectedChange: (PaymentUiOption) -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 16.dp, bottom = 20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // 标题
        Box(modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp), contentAlignment = Alignment.TopStart) {
            // The title is aligned to Center of the same box that holds the icon at CenterEnd, so
            // it stays centered across the full width and does not shift by the icon's width.
            Text(
                text = "选择支付方式",
                modifier = Modifier.align(Alignment.Center),
                color = titleColor,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
            // The clickable follows the size modifier, so the tap target for closing is only the
            // 14.dp icon.
            Image(
                painter = painterResource(id = R.mipmap.K),
                contentDescription = "关闭弹框",
                modifier = Modifier.size(14.dp).align(Alignment.CenterEnd).clickable(onClick = onDismissRequest)
            )
        }
        Spacer(modifier = Modifier.height(12.dp))

        // 价格
        val priceText: AnnotatedString = remember(priceYuan) {
            buildAnnotatedString {
                withStyle(SpanStyle(color = priceColor, fontSize = 18.sp, fontWeight = FontWeight.Bold)) { append("¥ ") }
                withStyle(SpanStyle(color = priceColor, fontSize = 40.sp, fontWeight = FontWeight.Bold)) { append(priceYuan) }
            }
        }
        Text(
            text = priceText,
            modifier = Modifier.fillMaxWidth(),
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false))
        )
        Spacer(modifier = Modifier.height(20.dp))

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Rows follow list order. A row counts as selected when its payWay equals the selected
            // option's payWay, not by object identity, so two methods with the same payWay would
            // both show as checked. An empty list shows no rows, but confirm still works.
            methods.forEach { method ->
                PaymentMethodRow(
                    icon = { PaymentMethodIcon(method) },
                    title = method.channelName,
                    selected = selected.payWay == method.payWay,
                    onClick = { onSelectedChange(method) }
                )
            }
        }

        Spacer(modifier = Modifier.height(22.dp))

        // Clip comes before background and clickable, so both the orange fill and the press ripple
        // follow the 24.dp corners.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
                .height(48.dp)
                .clip(RoundedCornerShape(24.dp))
                .background(confirmButtonColor)
                .clickable { onConfirmPay(selected) },
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = "确认支付",
                color = Color.White,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}

@Composable
private fun PaymentMethodIcon(method: PaymentUiOption) {
    // Because this `when` is an expression with no else branch, it must cover every PayProvider
    // case. A new provider therefore needs its own icon branch here before this compiles.
    val iconRes = when (method.kind) {
        app.payment.PayProvider.WeChat -> R.mipmap.w1
        app.payment.PayProvider.Alipay -> R.mipmap.y1
    }
    Image(
        painter = painterResource(id = iconRes),
        contentDescription = null,
        modifier = Modifier.size(24.dp)
    )
}

// 颜色定义
private val titleColor = Color(0xFF3D3D3D)
private val priceColor = Color(0xFF333333)
/**
 * Drawn behind every method row, inside its 8.dp rounded clip.
 */
private val rowBackgroundColor = Color(0xFFF5F5F5)
private val dividerColor = Color(0xFF999999)
private val confirmButtonColor = Color(0xFFFF7700)
private val selectedBorderColor = Color(0xFF1677FF)


@Composable
private fun PaymentMethodRow(
    icon: @Composable () -> Unit,
    title: String,
    selected: Boolean,
    onClick: () -> Unit
) {
    // Padding comes after clickable, so the whole row, padding included, reacts to taps, and the
    // ripple stays within the rounded clip.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(rowBackgroundColor)
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        icon()
        Spacer(modifier = Modifier.width(16.dp))
        Text(
            text = title,
            modifier = Modifier.weight(1f),
            color = titleColor,
            fontSize = 16.sp,
            fontWeight = FontWeight.Normal
        )
        PaymentRadio(selected)
    }
}


@Composable
private fun PaymentRadio(selected: Boolean) {
    // The fixed 16.dp box keeps the row layout the same whichever of the two state images is
    // shown.
    Box(
        modifier = Modifier
            .size(16.dp),
        contentAlignment = Alignment.Center
    ) {
        // Each state uses its own image and content description, so screen readers announce
        // checked or unchecked for every row.
        if (selected) {
            Image(
                painter = painterResource(id = R.mipmap.v1),
                contentDescription = "选中"
            )
        } else {
            Image(
                painter = painterResource(id = R.mipmap.x1),
                contentDescription = "未选中"
            )
        }
    }
}
