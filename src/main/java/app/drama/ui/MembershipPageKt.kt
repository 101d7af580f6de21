/*
 * Builds the pieces of a membership purchase page in Compose and the helpers around them. The
 * pieces are an avatar, a bottom buy bar with the price and an agreement row, two recharge hint
 * lines with tappable links, and a large price row. Product data reaches the bar through
 * toMembershipItem, which turns a GoodsProduct into the MembershipTier that BottomBuyBar shows.
 * queryRechargeStatus reads and writes state the caller owns: a loading flag, the user info and a
 * counter. ObserveMembershipBackStack listens for navigation and calls
 * resetOrderGuardIfLeftMembership, which resets OrderGuard only once no membership entry is left
 * on the back stack.
 */
package app.drama.ui

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.navigation.NavOptionsBuilder
import api.UserInfoDto
import app.account.ProfileStore
import app.account.UserSession
import app.common.Toaster
import app.cover.CoverAsyncImage
import app.nav.AnalyticsTracker
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.remember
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
import app.ui.AgreementLinkedText
import com.fendetra.view.R
import androidx.compose.foundation.text.ClickableText
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.layout.layout
import androidx.compose.ui.unit.Dp
import androidx.navigation.NavController
import app.common.maskPhone
import app.nav.OrderGuard
import app.profile.ProfileRepository
import goods.GoodsProduct

private val LightBackgroundColor = Color(0xFFF5F5F5)
private val TitleColor = Color(0xFF333333)
private val SelectedBackgroundColor = Color(0xFFFFFBEF)
private val AvatarRingColor = Color.White
private val BadgeSize = 28.dp

@Composable
internal fun MembershipAvatarBlock(avatar: Any?) {
    Box(modifier = Modifier.size(44.dp), contentAlignment = Alignment.Center) {
        Box(Modifier.fillMaxSize().clip(CircleShape).background(AvatarRingColor))
        Box(Modifier.size(42.dp).clip(CircleShape).background(Color(0xFFE8E8E8))) {
            CoverAsyncImage(avatar, "头像", Modifier.fillMaxSize(), ContentScale.Crop)
        }
    }
}

/**
 * With launchSingleTop set, navigating to the destination already on top reuses that entry instead
 * of pushing a second copy.
 */
internal fun NavOptionsBuilder.navigateSingleTop() {
    launchSingleTop = true
}

/**
 * Decides whether a recharge went through by comparing the VIP days left before and after a fresh
 * user-info fetch, then shows a toast for either result.
 */
private fun queryRechargeStatus(
    context: Context,
    scope: CoroutineScope,
    sheetVisible: MutableState<Boolean>,
    userInfo: MutableState<UserInfoDto?>,
    retryCount: MutableIntState,
) {
    // Returns at once when the user is not logged in, or while a query is still running (the
    // caller's sheetVisible is true), so repeated taps do not start queries that overlap.
    if (!UserSession.isLoggedIn(context) || sheetVisible.value) return
    scope.launch {
        // The baseline comes from the in-memory user info, then from the cached profile, then
        // falls back to 0. It must be read before the fetch replaces userInfo.
        val beforeVip = userInfo.value?.getVipRemainingDays() ?: ProfileStore.getCachedInfo()?.getVipRemainingDays() ?: 0
        sheetVisible.value = true
        try {
            // Runs the fetch on Dispatchers.IO so the composition's scope is not blocked while it
            // waits.
            val latest = withContext(Dispatchers.IO) { CheckPermissionCoroutine(context)() }
            userInfo.value = latest
            // Goes up after every fetch that returns, whether or not the days grew, so callers can
            // watch it to learn that a query finished.
            retryCount.intValue += 1
            // Example: a baseline of 3 days and a latest value of 33 gives the success toast and
            // the analytics call. A null result counts as 0, and 0 is not greater than any
            // baseline of 0 or more, so it gives the failure toast.
            if ((latest?.getVipRemainingDays() ?: 0) > beforeVip) {
                Toaster.show(context, "恭喜您，充值成功")
                AnalyticsTracker.onRechargeSuccess()
            } else {
                Toaster.show(context, "抱歉，未查询到充值状态，请稍后重试")
            }
        } catch (error: CancellationException) {
            // Rethrown so that cancelling the scope still stops the coroutine, instead of the
            // generic catch below swallowing it.
            throw error
        } catch (_: Exception) {
            // A failed query is ignored; only the loading flag is reset.
        } finally {
            // Runs on success, failure and cancellation alike, so the flag that blocks new queries
            // is always cleared.
            sheetVisible.value = false
        }
    }
}

private val PromoColor = Color(0xFFF5F5F5)


private val StrikeColor = Color(0xFF999999)


private val colorLightHighlight = Color(0xFFFFFBEF)


private val whiteColor = Color(0xFFFFFFFF)

@Composable
internal fun BottomBuyBar(selectedTier: MembershipTier, agreeChecked: Boolean, onToggleAgree: () -> Unit, agreementAnnotatedString: AnnotatedString, onAgreementLinkClick: (String, String) -> Unit, onBuyClick: () -> Unit) {
    // Keyed on the tier's label and price, so the text is rebuilt only when the selected tier
    // changes. Example: a price of "30" and a label of "月卡" give "¥30  (月卡VIP)", with the amount
    // at 20sp and the rest at 14sp.
    val priceAnnotated = remember(selectedTier.label, selectedTier.priceYuan) {
        buildAnnotatedString {
            withStyle(SpanStyle(color = colorLightHighlight, fontSize = 14.sp, fontWeight = FontWeight.Medium)) {
                append("¥")
            }
            withStyle(SpanStyle(color = colorLightHighlight, fontSize = 20.sp, fontWeight = FontWeight.Bold)) {
                append(selectedTier.priceYuan)
            }
            withStyle(SpanStyle(color = colorLightHighlight, fontSize = 14.sp, fontWeight = FontWeight.Medium)) {
                append("  (${selectedTier.label}VIP)")
            }
        }
    }
    // The shadow strip sits above a white, padded column, so the gradient darkens toward the top
    // edge of the bar.
    Column(modifier = Modifier
        .fillMaxWidth()
        .background(whiteColor), horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.Top) {
        MembershipBottomShadowStrip()
        Column(modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 12.dp), horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.Top) {
    // 立即开通按钮
            Box(modifier = Modifier
                .fillMaxWidth()
                .height(52.dp)
                .clip(RoundedCornerShape(28.dp)), contentAlignment = Alignment.TopStart) {
                // The image fills the rounded 52dp pill as its background, and the Row below is
                // drawn on top of it.
                Image(modifier = Modifier.fillMaxSize(), painter = painterResource(id = R.mipmap.w), contentDescription = null, contentScale = ContentScale.Crop)
                Row(modifier = Modifier
                    .fillMaxSize()
                    .padding(start = 8.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                    // weight(1f) gives the price whatever width the button leaves. It stays on one
                    // line and is cut off with an ellipsis, so the button keeps its 112dp minimum.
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
                    // The caller owns the agreement state: this image only changes alpha (1 when
                    // checked, 0.4 when not) and calls onToggleAgree when tapped.
                    Image(painter = painterResource(id = R.mipmap.l), contentDescription = if (agreeChecked) "已同意" else "未同意", modifier = Modifier
                        .size(10.dp)
                        .clickable(onClick = { onToggleAgree() }), alpha = if (agreeChecked) 1f else 0.4f)

                    // Link taps in the agreement text are passed straight through to
                    // onAgreementLinkClick.
                    AgreementLinkedText(
                        modifier = Modifier.padding(start = 4.dp),                        color = StrikeColor,
                        text = agreementAnnotatedString,
                        style = TextStyle(fontSize = 10.sp, lineHeight = 17.sp),
                        onOpenAgreement = onAgreementLinkClick
                    )
                }
            }
        }
    }
}


private val accentColor = Color(0xFFFF7700)

@Composable
fun MembershipBottomShadowStrip() {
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
    // remember has no keys because the text is constant, so it is built once and kept while the
    // block stays in the composition.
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
                // The tag spans only the underlined link text. pop() closes that range, so taps on
                // the text before or after it find no annotation.
                pushStringAnnotation(tag = "recharge_refresh", annotation = "")
                withStyle(SpanStyle(color = accentColor, fontSize = 12.sp, textDecoration = TextDecoration.Underline)) {
                    append("点此刷新")
                }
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
        // onClick is given the character offset of the tap. Asking for annotations on the range
        // offset..offset returns the tag only when the tapped character lies inside the link.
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
        // Same pattern as the refresh line, with a separate tag, so each link calls only its own
        // callback.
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

private val MembershipCurrentPriceColor = Color(0xFF333333)

@Composable
internal fun TierCurrentPriceRow(currentPrice: String) {
    // The "¥ " sign is 14sp and the amount is 36sp on one line, so a long amount is cut off with
    // an ellipsis rather than wrapping.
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
    // Keyed on the controller and the flag, so when either changes the old listener is removed
    // through onDispose and the effect runs again.
    DisposableEffect(controller, skipIfWarmInit) {
        // When skipIfWarmInit is true, nothing is registered and disposing does nothing.
        if (skipIfWarmInit) return@DisposableEffect onDispose { }
        // Fires on every destination change, so the guard check runs after any navigation,
        // including going back.
        val listener = NavController.OnDestinationChangedListener { _, _, _ ->
            resetOrderGuardIfLeftMembership(controller)
        }
        controller.addOnDestinationChangedListener(listener)
        onDispose { controller.removeOnDestinationChangedListener(listener) }
    }
}

// Resets the order guard once no back stack entry is the membership page any more.
internal fun resetOrderGuardIfLeftMembership(controller: NavController) {
    // Takes the back stack as it stands at this moment and compares each entry's route to the
    // exact string "membership".
    val backStack = controller.currentBackStack.value
    if (backStack.any { it.destination.route == "membership" }) {
        return
    }
    OrderGuard.reset()
}

/**
 * A null productId becomes "", and a blank name becomes "会员". tipOne is trimmed and an empty
 * result becomes null, so "  " leads to no badge text.
 */
internal fun GoodsProduct.toMembershipItem(): MembershipTier {
    return MembershipTier(
        productId = productId.orEmpty(),
        label = productName.orEmpty().ifBlank { "会员" },
        priceYuan = price,
        originalYuan = originalPrice,
        badgeText = tipOne?.trim()?.takeIf { it.isNotEmpty() }
    )
}

/**
 * Uses launchSingleTop, so opening the order records while they are already on top does not stack
 * a second copy.
 */
internal fun NavController.navigateToOrderRecord() {
    navigate("membership_order_details") {
        launchSingleTop = true
    }
}

// Measures the content with room for [extraWidth] beyond the incoming max width,
// but reports only the incoming max width as its own width.
internal fun Modifier.offsetPlacement(extraWidth: Dp) = layout { measurable, constraints ->
    val offsetPx = extraWidth.roundToPx()
    // Example: with maxWidth 1000px and extraWidth 20dp at a density of 2, the content may measure
    // up to 1040px. The layout still reports 1000px wide, and the content placed at (0, 0) runs
    // 40px past the right edge.
    val extraWidthConstraints = constraints.copy(
        maxWidth = constraints.maxWidth + offsetPx
    )

    val placeable = measurable.measure(extraWidthConstraints)
    // The reported height is the content's own height, so only the width is changed by this
    // modifier.
    val placeableHeight = placeable.height
    layout(constraints.maxWidth, placeableHeight) {
        placeable.place(0, 0)
    }
}

/**
 * The nickname is truncated before it is compared with "未设置". The phone comes from the trimmed
 * mobile on the DTO, and when that is empty it comes from the session.
 */
internal fun getUserDisplayName(context: Context, user: UserInfoDto?): String {
    // 1. 优先使用昵称字段；“未设置”视为没有昵称。
    user?.getTrimmedNickname()
        ?.let { ProfileRepository.truncate(it) }
        ?.takeUnless { it == "未设置" }
        ?.let { return it }
    // 2. 没有可用昵称时，用手机号兜底。
    val phone = user?.mobile?.trim().takeUnless { it.isNullOrEmpty() }
        ?: UserSession.getUserPhone(context)
    // isNullOrBlank also rejects a session phone that is only whitespace, so only a real number is
    // masked and shown after "用户".
    if (!phone.isNullOrBlank()) {
        return "用户${maskPhone(phone)}"
    }
    // 3. 最后用本地昵称兜底；“未设置”不显示给用户。
    return ProfileRepository.getTruncatedNickname(context).takeUnless { it == "未设置" } ?: "用户"
}
