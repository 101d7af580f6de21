package app.drama.ui

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.layout
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import api.UserInfoDto
import app.account.UserSession
import app.common.maskPhone
import app.nav.OrderGuard
import app.profile.ProfileRepository
import goods.GoodsProduct

private val MembershipCurrentPriceColor = Color(0xFF333333)

@Composable
private fun TierCurrentPriceRow(currentPrice: String) {
    val text = buildAnnotatedString {
        withStyle(
            SpanStyle(
                color = MembershipCurrentPriceColor,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )
        ) {
            append("¥ ")
        }
        withStyle(
            SpanStyle(
                color = MembershipCurrentPriceColor,
                fontSize = 36.sp,
                fontWeight = FontWeight.Bold
            )
        ) {
            append(currentPrice)
        }
    }
    // Without font padding, the 36sp amount adds no blank space above or below. A long price is
    // cut with an ellipsis.
    Text(
        text = text,
        modifier = Modifier.fillMaxWidth(),
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
        style = TextStyle(
            platformStyle = PlatformTextStyle(includeFontPadding = false)
        )
    )
}

@Composable
private fun ObserveMembershipBackStack(skipIfWarmInit: Boolean, controller: NavController) {
    DisposableEffect(controller, skipIfWarmInit) {
        // With skipIfWarmInit true no listener is added, and the empty onDispose still gives
        // DisposableEffect its required result.
        if (skipIfWarmInit) return@DisposableEffect onDispose { }
        val listener = NavController.OnDestinationChangedListener { _, _, _ ->
            resetOrderGuardIfLeftMembership(controller)
        }
        controller.addOnDestinationChangedListener(listener)
        // Removal runs when the effect leaves or its keys change, so an old controller stops
        // resetting the guard.
        onDispose { controller.removeOnDestinationChangedListener(listener) }
    }
}

// Resets the order guard once no back stack entry is the membership page any more.
private fun resetOrderGuardIfLeftMembership(controller: NavController) {
    val backStack = controller.currentBackStack.value
    // Any matching entry counts, so a page pushed above membership keeps the guard. Only a stack
    // with no membership entry resets it.
    if (backStack.any { it.destination.route == "membership" }) {
        return
    }
    OrderGuard.reset()
}

private fun GoodsProduct.toMembershipItem(): MembershipItem {
    return MembershipItem(
        id = productId.orEmpty(),
        name = productName.orEmpty().ifBlank { "会员" },
        price = price,
        originalPrice = originalPrice,
        tag = tipOne?.trim()?.takeIf { it.isNotEmpty() }
    )
}

private fun NavController.navigateToOrderRecord() {
    navigate("membership_order_details") {
        // A repeated navigate leaves one order record page on top, not two.
        launchSingleTop = true
    }
}

// Measures the content with room for [extraWidth] beyond the incoming max width,
// but reports only the incoming max width as its own width.
private fun Modifier.offsetPlacement(extraWidth: Dp) = layout { measurable, constraints ->
    val offsetPx = extraWidth.roundToPx()
    // Example: maxWidth 300px and extraWidth 16dp at density 2 allow content up to 332px. Only
    // 300px is reported, so anything wider spills past the right edge from 0,0.
    val extraWidthConstraints = constraints.copy(
        maxWidth = constraints.maxWidth + offsetPx
    )

    val placeable = measurable.measure(extraWidthConstraints)
    val placeableHeight = placeable.height
    layout(constraints.maxWidth, placeableHeight) {
        placeable.place(0, 0)
    }
}

private fun getUserDisplayName(context: Context, user: UserInfoDto?): String {
    // 1. 优先使用昵称字段；“未设置”视为没有昵称。
    user?.trimmedNickname
        ?.let { ProfileRepository.getNicknameOrDefault(it) }
        ?.takeUnless { it == "未设置" }
        ?.let { return it }
    // 2. 没有可用昵称时，用手机号兜底。
    val phone = user?.userMobile?.trim().takeUnless { it.isNullOrEmpty() }
        ?: UserSession.getUserPhone(context)
    if (!phone.isNullOrBlank()) {
        return "用户${maskPhone(phone)}"
    }
    // 3. 最后用本地昵称兜底；“未设置”不显示给用户。
    return ProfileRepository.getTruncatedNickname(context).takeUnless { it == "未设置" } ?: "用户"
}
