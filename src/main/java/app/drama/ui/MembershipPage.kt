/*
 * Builds the membership purchase screen in Compose and runs its loading and payment steps. The
 * screen shows a user header, benefit icons, horizontally scrolling tier cards, recharge hints,
 * tips and a pinned buy bar. Tier data comes from MembershipCache when present; otherwise
 * loadMembership fetches it and writes it into both the cache and the screen's state holders.
 * Buying runs in a fixed order: login check, load payment options, preselect a method, open the
 * dialog, then hand the chosen option to PayFlowCoroutine while an overlay covers the screen.
 * redeemMembership checks an order through OrderGuard and OrderService, then refreshes the user
 * info, navigates and can show a toast.
 */
package app.drama.ui

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import app.common.Toaster
import app.payment.PaymentUiOption
import app.account.UserSession
import app.navigation.AppRoutes
import api.ApiCalls
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import api.UserInfoDto
import app.account.ProfileStore
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.zIndex
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import app.ui.buildAgreementLinkOnly
import app.ui.components.LoadingIndicator
import app.ui.components.SystemBarColors
import app.ui.components.TitleBarContent
import app.ui.dialog.showLoadingDialog
import app.payment.PayProvider
import app.ui.dialog.MembershipPaymentMethodDialog
import com.fendetra.view.R
import androidx.compose.foundation.layout.widthIn
import androidx.compose.ui.text.AnnotatedString
import app.nav.NavDispatcher
import app.nav.OrderGuard
import app.order.isSuccessStatus
import app.order2.OrderService

/**
 * File-private palette. Several entries share one ARGB value, for example PromoColor,
 * colorLightHighlight and SelectedBackgroundColor, so changing one of them leaves the others as
 * they are.
 */
private val PromoColor = Color(0xFFF5F5F5)
private val TitleColor = Color(0xFF333333)
private val StrikeColor = Color(0xFF999999)
private val SelectedBorderColor = Color(0xFFFF7700)
private val UnselectedBorderColor = Color(0xFFECECEC)
private val SelectedBackgroundColor = Color(0xFFFFFBEF)
private val accentColor = Color(0xFFFF7700)
private val colorLightHighlight = Color(0xFFFFFBEF)
private val colorMuted = Color(0xFFF1E3C6)
private val colorOverlay = Color(0x99F1E3C6)
private val whiteColor = Color.White
/**
 * Fixes the width of each BenefitItem column, so a label wraps within 72dp and is cut after two
 * lines.
 */
private val benefitItemWidth = 72.dp
private val badgeSize = 28.dp
/**
 * The tier cards, the card row and the empty-tier placeholder all use this height, so the tier
 * section keeps the same height whether or not any tiers exist.
 */
private val CardHeight = 132.dp
/**
 * Also caps the width of TierCornerBadge at 96dp, which keeps a long badge inside a 118dp card.
 */
private val iconSize = 96.dp

/**
 * Lets coroutine bodies switch a Boolean state without repeating `.value` at each call site.
 */
private fun setFlag(flag: MutableState<Boolean>, value: Boolean) { flag.value = value }

/**
 * Returns at once, because the work is launched in the caller's scope, not the caller's coroutine.
 * The loading flag is true for the whole attempt and is cleared in finally, whether the attempt
 * succeeds, fails or is cancelled. On the page clamp: with the selected index at 3 and a new list
 * of 2 tiers, the index falls back to 0; with 5 tiers it stays at 3.
 */
private fun loadMembership(
    scope: CoroutineScope, context: Context, loading: MutableState<Boolean>,
    items: MutableState<List<MembershipTier>>, headerTitle: MutableState<String?>,
    page: MutableIntState, showFailure: Boolean = false
) {
    scope.launch {
        setFlag(loading, true)
        try {
            // The fetch runs on Dispatchers.IO; the object built by LoadSessionCoroutine() is then
            // invoked, and its result supplies both `list` and `rechargeDesc`.
            val data = withContext(Dispatchers.IO) { LoadSessionCoroutine()() }
            // The mapping keeps the response order, so a card's index in `items` matches its
            // position in the server list.
            val newItems = data.list.map { it.toMembershipItem() }
            items.value = newItems
            headerTitle.value = data.rechargeDesc
            // The cache is written after the state, so the next visit to MembershipPage finds the
            // tiers and title in MembershipCache and uses them instead of calling this function.
            MembershipCache.updateItems(newItems)
            MembershipCache.updateTitle(data.rechargeDesc)
            // keep the selected page inside the new list
            if (page.intValue >= newItems.size) { page.intValue = 0 }
        } catch (e: CancellationException) { throw e } catch (error: Exception) {
            // Cancellation is rethrown above so that scope cancellation still propagates. Other
            // errors show a toast only when showFailure is true. The default is false, and
            // MembershipPage does not pass it, so a failed first load leaves the list empty and
            // the page shows the empty-tier placeholder once loading clears.
            if (showFailure) Toaster.show(context, ApiCalls.errorMessage(error, "加载会员档位失败"))
        } finally { setFlag(loading, false) }
    }
}

/**
 * One benefit cell: a 40dp icon above a grey label, centred in a fixed-width column.
 */
@Composable
private fun BenefitItem(iconRes: Int, label: String) {
    Column(Modifier.width(benefitItemWidth), horizontalAlignment = Alignment.CenterHorizontally) {
        Image(painterResource(iconRes), null, Modifier.size(40.dp), contentScale = ContentScale.Fit)
        Spacer(Modifier.height(8.dp))
        Text(label, color = StrikeColor, fontSize = 12.sp, lineHeight = 16.sp, textAlign = TextAlign.Center, maxLines = 2)
    }
}

/**
 * Returns early when no tier is selected, a load is running or the sheet is already open, so
 * repeated taps cannot start overlapping requests. A logged-out user is sent to the login route
 * instead. On success, the first option is preselected and paymentReady is set. An empty option
 * list only shows a toast and leaves paymentReady unchanged.
 */
private fun handlePaymentClick(
    selected: MembershipTier?, context: Context, navController: NavController,
    scope: CoroutineScope, loading: MutableState<Boolean>, openSheet: MutableState<Boolean>,
    sheetState: MutableState<List<PaymentUiOption>>, selectedOption: MutableState<PaymentUiOption?>,
    paymentReady: MutableState<Boolean>
) {
    if (selected == null || loading.value || openSheet.value) return
    if (!UserSession.isLoggedIn(context)) {
        navController.navigate(AppRoutes.loginRoute()) { navigateSingleTop() }
        return
    }
    scope.launch {
        setFlag(loading, true)
        try {
            // Options are fetched on Dispatchers.IO; loading stays true until the finally block,
            // which also keeps the early-return guard above active during the request.
            val options = withContext(Dispatchers.IO) { LoadStatusCoroutine()() }
            if (options.isNotEmpty()) {
                sheetState.value = options
                selectedOption.value = options.first()
                setFlag(paymentReady, true)
            } else Toaster.show(context, "暂无可用支付方式")
        } catch (e: CancellationException) { throw e } catch (error: Exception) {
            Toaster.show(context, ApiCalls.errorMessage(error, "获取支付方式失败"))
        } finally { setFlag(loading, false) }
    }
}

/**
 * Public colour with the same value as PromoColor.
 */
val LightGrayColor = Color(0xFFF5F5F5)


// Reloads the user info after the membership was opened and bumps the refresh counter;
// a failure other than cancellation is reported with a toast.
suspend fun refreshMembershipStatus(
    context: android.content.Context,
    userInfo: androidx.compose.runtime.MutableState<UserInfoDto?>,
    refreshCounter: MutableIntState
) {
    // A logged-out user returns at once, so neither userInfo nor the counter changes.
    if (!UserSession.isLoggedIn(context)) return
    try {
        // forceRefresh = true asks ProfileStore for fresh data rather than its cached copy.
        val fresh = ProfileStore.loadInfo(context, forceRefresh = true)
        userInfo.value = fresh
        // Incrementing the counter changes it even when the fetched info equals the old value, so
        // every remember keyed on the counter recomputes.
        refreshCounter.intValue += 1
    } catch (throwable: Throwable) {
        // The catch takes any Throwable, but the toast appears only for failures that are not
        // cancellation.
        if (throwable !is CancellationException) {
            Toaster.show(context, "会员已开通，信息刷新失败，请点此刷新")
        }
    }
}

/**
 * A 118 by 132dp tier card. Selection only changes the border and background colours; a click
 * calls onSelect, and the caller decides which card is selected. The badge sits in the same inner
 * Box after the text column, so it draws above the text at the top-end corner.
 */
@Composable
internal fun MembershipTierCard(
    tier: MembershipTier,
    selected: Boolean,
    onSelect: () -> Unit
) {
    val borderColor = if (selected) SelectedBorderColor else UnselectedBorderColor
    val backgroundColor = if (selected) SelectedBackgroundColor else whiteColor
    val cardShape = RoundedCornerShape(8.dp)
    // The card is clipped before the background is drawn, so the fill follows the 8dp rounded
    // shape; the border uses the same shape so its edge matches.
    Box(
        modifier = Modifier
            .width(118.dp)
            .height(CardHeight)
            .clip(cardShape)
            .background(backgroundColor)
            .border(width = 1.dp, color = borderColor, shape = cardShape)
            .clickable(onClick = onSelect),
        contentAlignment = Alignment.TopStart
    ) {
        Box(modifier = Modifier.fillMaxSize()) {
            // The 28dp top padding starts the text below the 20dp-high corner badge, so a long
            // badge does not overlap the tier label.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 12.dp)
                    .padding(top = 28.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = tier.label,
                    style = TextStyle(
                        color = TitleColor,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium,
                        platformStyle = PlatformTextStyle(includeFontPadding = false)
                    )
                )
                Spacer(modifier = Modifier.height(10.dp))
                // The current price is drawn by TierCurrentPriceRow from tier.priceYuan.
                TierCurrentPriceRow(tier.priceYuan)
                Spacer(modifier = Modifier.height(6.dp))
                // The original price is shown struck through and prefixed with ¥; originalYuan is
                // inserted as is through the string template, with no formatting.
                Text(
                    text = "¥${tier.originalYuan}",
                    style = TextStyle(
                        color = StrikeColor,
                        fontSize = 14.sp,
                        textDecoration = TextDecoration.LineThrough,
                        platformStyle = PlatformTextStyle(includeFontPadding = false)
                    )
                )
                // The weighted spacer takes the card's remaining height below the struck-through
                // price.
                Spacer(modifier = Modifier.weight(1f))
            }

            // The badge is drawn only when badgeText is non-null and has a non-whitespace
            // character; null, "" and "  " all leave the corner empty.
            tier.badgeText?.takeUnless { it.isBlank() }?.let { badge ->
                TierCornerBadge(
                    text = badge,
                    modifier = Modifier.align(Alignment.TopEnd)
                )
            }
        }
    }
}

private val CreamColor = Color(0xFFFFFBEF)
/**
 * NameColor colours the display name in the header.
 */
private val NameColor = Color(0xFFF1E3C6)
/**
 * Gap between benefit items. Three 72dp items with two 28dp gaps make the benefit row 272dp wide.
 */
private val BenefitSpacing = 28.dp

/**
 * Holds all screen state in remembered holders and wires it to the effects below. The state
 * includes the tier list, the selected index, the user info, a refresh counter, and the dialog and
 * overlay flags. The tier list and tips come from MembershipCache or loadMembership. User info
 * comes from ProfileStore. Every resume runs PayLaunchCoroutine, and every destination change
 * calls resetOrderGuardIfLeftMembership.
 */
@Composable
fun MembershipPage(navController: NavController) {
    // The bars are transparent, so the header image draws under the status bar; statusBarsPadding
    // on the header column moves the title bar below it.
    SystemBarColors(Color.Transparent, false)
    val context = LocalContext.current
    // True in inspection mode; it turns off the lifecycle loop and the navigation listener, which
    // need a real lifecycle and back stack.
    val preview = LocalInspectionMode.current
    val scope = rememberCoroutineScope()
    // Refresh counter: a change recomputes the display name and the avatar.
    val page = remember { mutableIntStateOf(0) }

    // Seeded from the cache, so a repeat visit shows tiers on the first frame without the spinner.
    val tierList = remember {
        mutableStateOf(MembershipCache.instance.get() ?: emptyList())
    }
    val loading = remember {
        // Starts true only when the cache is empty, which makes a first visit open on the
        // full-screen spinner.
        mutableStateOf(MembershipCache.instance.get() == null)
    }
    val tips = remember { mutableStateOf(MembershipCache.instance.getTips()) }

    // Starts from ProfileStore's cached info, which may be null.
    val userState = remember { mutableStateOf<UserInfoDto?>(ProfileStore.instance.getCachedInfo()) }
    // Re-reads the cached info, then stops if the user is logged out or info is already present.
    // Otherwise it loads without forcing a refresh. A failure is swallowed and leaves userState
    // null, so the header falls back to its default texts and no VIP icon.
    LaunchedEffect(Unit) {
        userState.value = ProfileStore.instance.getCachedInfo()
        if (!UserSession.isLoggedIn(context)) return@LaunchedEffect
        if (userState.value != null) return@LaunchedEffect
        try {
            userState.value = ProfileStore.instance.loadInfo(context, false)
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
        }
    }

    // A null userState counts as not VIP.
    val isVip = userState.value?.isVip() == true
    // Keyed on the counter as well, so bumping `page` recomputes the name even when the new
    // UserInfoDto equals the old one.
    val displayName = remember(userState.value, page.intValue) {
        getUserDisplayName(context, userState.value)
    }
    // Keyed only on userState; the built-in text is used when the user is null or
    // getVipDescription returns null.
    val benefit = remember(userState.value) {
        userState.value?.getVipDescription()
            ?: "\u6682\u672a\u5f00\u901aVIP\uff0c\u5f00\u901a\u4f1a\u5458\u4eab\u66f4\u591a\u6743\u76ca"
    }
    // Recomputed on either key, like displayName, so a refresh can pick up a new avatar file.
    val avatar = remember(userState.value, page.intValue) {
        ProfileStore.instance.resolveAvatarFile(context, userState.value)
    }

    // Index of the selected tier card. It starts at 0, so the first tier is preselected as soon as
    // a list arrives. loadMembership receives this holder and clamps it.
    val tier = remember { mutableIntStateOf(0) }
    // Flipped by the bottom bar's onToggleAgree and passed back to it as agreeChecked.
    val agreementChecked = remember { mutableStateOf(false) }
    // The payment dialog opens only when this flag, a selected tier and a selected method are all
    // present.
    val payDialogOpen = remember { mutableStateOf(false) }
    val options = remember { mutableStateOf<List<PaymentUiOption>>(emptyList()) }
    val selectedMethod = remember { mutableStateOf<PaymentUiOption?>(null) }
    // `paying` covers fetching payment options and `checking` covers the payment flow; either one
    // shows the dimming overlay.
    val paying = remember { mutableStateOf(false) }
    val checking = remember { mutableStateOf(false) }
    // Drives the loading dialog for the manual refresh from the recharge hint.
    val listOpen = remember { mutableStateOf(false) }
    val listScrollState = rememberScrollState()
    val cardScrollState = rememberScrollState()
    // Null while the list is empty or the index is past its end; that hides both the buy bar and
    // the payment dialog.
    val selected = tierList.value.getOrNull(tier.intValue)

    // Remote tips, or the built-in text when they are missing or empty.
    val guide = remember(tips.value) {
        // takeIf only rejects an empty string, so tips made only of whitespace are still shown as
        // they are.
        tips.value?.takeIf { it.isNotEmpty() }
            ?: "1\u3001VIP\u4f1a\u5458\u53ef\u4eab\u5168\u5e73\u53f0\u65e0\u5e7f\u544a\u514d\u8d39\u9605\u8bfb\u3002\n2\u3001\u4e66\u5e01\u6c47\u7387\u4e3a1\u5143=100\u4e66\u5e01\uff0cVIP\u6bcf\u6708\u630930\u5929\u8ba1\u7b97\u3002\n3\u3001\u4e66\u5e01\u548cVIP\u4f1a\u5458\u4e3a\u7279\u6b8a\u865a\u62df\u5546\u54c1\uff0c\u8d2d\u4e70\u540e\u4e0d\u652f\u6301\u9000\u6b3e\u6216\u6362\u8d27\u3002\n4\u3001\u5982\u6709\u7591\u95ee\uff0c\u8bf7\u8054\u7cfb\u5ba2\u670d\u5fae\u4fe1\u53f7\uff1asupport00001\u3002"
    }

    // On a cache hit, the list and tips are copied in and loading is cleared without a request. On
    // a miss, loadMembership runs in the composition's coroutine scope, so the request is not tied
    // to this effect.
    LaunchedEffect(Unit) {
        val cached = MembershipCache.instance.get()
        if (cached != null) {
            tierList.value = cached
            tips.value = MembershipCache.instance.getTips()
            loading.value = false
        } else {
            loadMembership(scope, context, loading, tierList, tips, tier)
        }
    }

    val observer = LocalLifecycleOwner.current
    // repeatOnLifecycle restarts the block on every resume and cancels it on pause, so the
    // pending-order check runs again each time the user returns from another app.
    LaunchedEffect(observer, preview) {
        if (!preview) {
            observer.lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                // An order left pending by an H5 payment (OrderGuard.pendingOrderNo) is looked up
                // and, when paid, redeemed; with none pending there is nothing to handle.
                PayLaunchCoroutine(context, navController, userState, page).run()
            }
        }
    }

    // Every destination change calls resetOrderGuardIfLeftMembership. The listener is handed to
    // ListenerDisposable, whose result is this effect's dispose handle. In preview an empty
    // onDispose is returned, because DisposableEffect must always return one.
    DisposableEffect(navController, preview) {
        if (preview) {
            onDispose { }
        } else {
            val listener = NavController.OnDestinationChangedListener { _, _, _ -> resetOrderGuardIfLeftMembership(navController) }
            navController.addOnDestinationChangedListener(listener)
            ListenerDisposable(navController, listener)
        }
    }

    // Agreement text with link annotations in the accent colour. BottomBuyBar reports link clicks,
    // which open the agreement detail route with the link's url and title.
    val webLinks = buildAgreementLinkOnly(accentColor)

    val contentModifier = Modifier.fillMaxSize()
    Box(modifier = contentModifier, contentAlignment = Alignment.TopStart) {
        when {
            // The full-screen spinner shows only while loading with no tiers, so a reload over
            // existing tiers keeps the content on screen.
            loading.value && tierList.value.isEmpty() -> {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(PromoColor),
                    contentAlignment = Alignment.Center
                ) {
                    LoadingIndicator(modifier = Modifier.size(32.dp))
                }
            }
            else -> {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(PromoColor),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // The weighted box takes all the height above the buy bar and holds the only
                    // vertical scroll, so the buy bar stays pinned at the bottom.
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxWidth()
                            .background(whiteColor),
                        contentAlignment = Alignment.TopStart
                    ) {
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .verticalScroll(listScrollState),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            // Fixed 220dp header. The image is cropped to fill it, and the title
                            // bar and user row are drawn on top.
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(220.dp),
                                contentAlignment = Alignment.TopStart
                            ) {
                                Image(
                                    painter = painterResource(id = R.mipmap.r),
                                    contentDescription = null,
                                    modifier = Modifier.fillMaxSize(),
                                    contentScale = ContentScale.Crop
                                )
                                Column(
                                    modifier = Modifier
                                        .fillMaxSize()
                                        .statusBarsPadding(),
                                    verticalArrangement = Arrangement.Top,
                                    horizontalAlignment = Alignment.Start
                                ) {
                                    // Back pops the stack; the subtitle action opens the order
                                    // record screen.
                                    TitleBarContent(
                                        title = "\u5f00\u901a\u4f1a\u5458",
                                        leftIconPainter = painterResource(id = R.mipmap.A),
                                        onBackClick = { navController.popBackStack() },
                                        subtitle = "\u660e\u7ec6",
                                        showSubtitle = true,
                                        showDivider = false,
                                        onSubtitleClick = { navController.navigateToOrderRecord() },
                                        titleTextColor = Color.White,
                                        actionTextColor = Color.White,
                                        leftIconTint = Color.White
                                    )
                                    Row(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .padding(vertical = 4.dp)
                                            .padding(start = 16.dp),
                                        verticalAlignment = Alignment.CenterVertically,
                                        horizontalArrangement = Arrangement.Start
                                    ) {
                                        MembershipAvatarBlock(avatar = avatar)
                                        // zIndex 1 here against zIndex 0 on the image at the row's
                                        // end makes the text draw above the image wherever the two
                                        // overlap.
                                        Column(
                                            modifier = Modifier
                                                .weight(1f)
                                                .padding(start = 12.dp, end = 8.dp)
                                                .zIndex(1f),
                                            verticalArrangement = Arrangement.Top,
                                            horizontalAlignment = Alignment.Start
                                        ) {
                                            Row(
                                                verticalAlignment = Alignment.CenterVertically,
                                                horizontalArrangement = Arrangement.Start
                                            ) {
                                                // weight(1f, fill = false) lets a long name shrink
                                                // and end with an ellipsis so the VIP icon stays
                                                // visible, without stretching a short name.
                                                Text(
                                                    text = displayName,
                                                    color = NameColor,
                                                    fontSize = 14.sp,
                                                    fontWeight = FontWeight.Medium,
                                                    maxLines = 1,
                                                    overflow = TextOverflow.Ellipsis,
                                                    modifier = Modifier.weight(1f, fill = false)
                                                )
                                                if (isVip) {
                                                    Image(
                                                        painter = painterResource(id = R.mipmap.Y0),
                                                        contentDescription = "VIP",
                                                        modifier = Modifier
                                                            .padding(start = 6.dp)
                                                            .height(14.dp)
                                                            .wrapContentWidth(),
                                                        contentScale = ContentScale.Fit
                                                    )
                                                }
                                            }
                                            Spacer(modifier = Modifier.height(4.dp))
                                            // Benefit text is cut after two 12sp lines.
                                            Text(
                                                text = benefit,
                                                color = colorOverlay,
                                                fontSize = 10.sp,
                                                maxLines = 2,
                                                modifier = Modifier
                                                    .fillMaxWidth()
                                                    .offsetPlacement(118.dp),
                                                lineHeight = 12.sp
                                            )
                                        }
                                        Image(
                                            painter = painterResource(id = R.mipmap.v),
                                            contentDescription = null,
                                            modifier = Modifier
                                                .zIndex(0f)
                                                .width(146.dp)
                                                .height(156.dp),
                                            contentScale = ContentScale.Fit
                                        )
                                    }
                                }
                            }

                            // White card raised over the header image.
                            Column(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .offset(y = (-30).dp)
                                    .clip(RoundedCornerShape(topStart = 18.dp, topEnd = 18.dp))
                                    .background(whiteColor)
                                    .padding(start = 16.dp, top = 20.dp, end = 16.dp, bottom = 24.dp),
                                verticalArrangement = Arrangement.Top,
                                horizontalAlignment = Alignment.Start
                            ) {
                                Text(
                                    text = "\u4f1a\u5458\u6743\u76ca",
                                    color = TitleColor,
                                    fontSize = 14.sp,
                                    fontWeight = FontWeight.Bold
                                )
                                Spacer(modifier = Modifier.height(8.dp))
                                Box(modifier = Modifier.fillMaxWidth()) {
                                    // The row wraps its content and aligns to the start, so the
                                    // 272dp group stays left-aligned on wide screens.
                                    Row(
                                        modifier = Modifier
                                            .align(Alignment.CenterStart)
                                            .wrapContentWidth(),
                                        horizontalArrangement = Arrangement.spacedBy(BenefitSpacing),
                                        verticalAlignment = Alignment.Top
                                    ) {
                                        BenefitItem(iconRes = R.mipmap.x, label = "\u9605\u8bfb\u65e0\u5e7f\u544a")
                                        BenefitItem(iconRes = R.mipmap.s, label = "\u4f1a\u5458\u6807\u8bc6")
                                        BenefitItem(iconRes = R.mipmap.u, label = "\u66f4\u591a\u6743\u76ca")
                                    }
                                }
                                Spacer(modifier = Modifier.height(24.dp))
                                Text(
                                    text = "\u4f1a\u5458\u6863\u4f4d",
                                    color = TitleColor,
                                    fontSize = 14.sp,
                                    fontWeight = FontWeight.Bold
                                )
                                Spacer(modifier = Modifier.height(8.dp))
                                // Shown when there are no tiers after loading, for example when
                                // the first load failed, since loadMembership shows no toast by
                                // default.
                                if (tierList.value.isEmpty()) {
                                    Box(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .height(CardHeight),
                                        contentAlignment = Alignment.Center
                                    ) {
                                        Text(
                                            text = "\u6682\u65e0\u4f1a\u5458\u6863\u4f4d",
                                            color = StrikeColor,
                                            fontSize = 13.sp
                                        )
                                    }
                                } else {
                                    // Cards are 10dp apart. spacedBy also puts 10dp before the
                                    // trailing 6dp spacer, which leaves 16dp after the last card
                                    // when scrolled to the end.
                                    val spacing = 10.dp
                                    Row(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .height(CardHeight)
                                            .horizontalScroll(cardScrollState),
                                        horizontalArrangement = Arrangement.spacedBy(spacing),
                                        verticalAlignment = Alignment.Top
                                    ) {
                                        // A card is selected when its index equals `tier`; a click
                                        // stores that index. Selection is by position, so after a
                                        // reload the same index points at whatever tier now sits
                                        // there.
                                        tierList.value.forEachIndexed { index, item ->
                                            MembershipTierCard(item, tier.intValue == index) { tier.intValue = index }
                                        }
                                        Spacer(modifier = Modifier.width(6.dp))
                                    }
                                }
                                Spacer(modifier = Modifier.height(16.dp))
                                // The refresh forces a ProfileStore reload under the loading
                                // dialog and bumps the counter so name and avatar recompute.
                                // Failures are ignored, and finally always closes the dialog.
                                RechargeHintBlock(
                                    onRefresh = {
                                        scope.launch {
                                            listOpen.value = true
                                            try {
                                                userState.value = ProfileStore.instance.loadInfo(context, true)
                                                page.intValue += 1
                                            } catch (e: CancellationException) {
                                                throw e
                                            } catch (_: Exception) {
                                            } finally {
                                                listOpen.value = false
                                            }
                                        }
                                    },
                                    onContact = { navigateCustomerService(navController) }
                                )
                                Spacer(modifier = Modifier.height(20.dp))
                                Text(
                                    text = "\u6e29\u99a8\u63d0\u793a",
                                    color = TitleColor,
                                    fontSize = 14.sp,
                                    fontWeight = FontWeight.Medium
                                )
                                Spacer(modifier = Modifier.height(8.dp))
                                Text(
                                    text = guide,
                                    color = StrikeColor,
                                    fontSize = 12.sp,
                                    lineHeight = 22.sp
                                )
                                Spacer(modifier = Modifier.height(20.dp))
                            }
                        }
                    }
                    // No tier selected means no buy bar, so the buy flow below can rely on
                    // `selected` being non-null.
                    if (selected != null) {
                        BottomBuyBar(
                            selectedTier = selected,
                            agreeChecked = agreementChecked.value,
                            onToggleAgree = { agreementChecked.value = !agreementChecked.value },
                            agreementAnnotatedString = webLinks,
                            onAgreementLinkClick = { url, itemTitle ->
                                navController.navigate(AppRoutes.agreementDetailPath(url, itemTitle)) { launchSingleTop = true }
                            },
                            onBuyClick = {
                                if (UserSession.isLoggedIn(context).not()) {
                                    // A logged-out user goes to login; no options are fetched and
                                    // no overlay is shown.
                                    navController.navigate(AppRoutes.loginRoute()) { navigateSingleTop() }
                                } else {
                                    // Set before launching so the overlay appears on the same
                                    // frame as the tap; finally clears it after success, failure
                                    // or cancellation.
                                    paying.value = true
                                    scope.launch {
                                        try {
                                            android.util.Log.d("Membership", "????????????????????????????????????????")
                                            // Unlike handlePaymentClick, this call runs in the
                                            // scope's own context without switching to
                                            // Dispatchers.IO.
                                            val opts = LoadStatusCoroutine()()
                                            android.util.Log.d("Membership", "???????????????????: ${opts.map { it.payWay }}")
                                            options.value = opts
                                            val wxOpt = opts.firstOrNull { it.kind == PayProvider.WeChat }
                                            val aliOpt = opts.firstOrNull { it.kind == PayProvider.Alipay }
                                            // The choice order is: the stored preference if that
                                            // provider is offered, then Alipay, then WeChat, then
                                            // the first option, then null. For example, with
                                            // options [WeChat, Alipay] and no preference, Alipay
                                            // is chosen; with a stored WeChat preference, WeChat
                                            // is chosen. With null, the dialog condition further
                                            // down fails, so no dialog appears even though the
                                            // open flag is set.
                                            val pref = PaymentCache.instance.getPreferredMethod("membership")
                                            selectedMethod.value = when {
                                                pref == PayProvider.WeChat && wxOpt != null -> wxOpt
                                                pref == PayProvider.Alipay && aliOpt != null -> aliOpt
                                                aliOpt != null -> aliOpt
                                                wxOpt != null -> wxOpt
                                                opts.isNotEmpty() -> opts[0]
                                                else -> null
                                            }
                                            payDialogOpen.value = true
                                        } catch (e: CancellationException) {
                                            throw e
                                        } catch (e: Exception) {
                                            // The toast shows the exception message, or a fixed
                                            // fallback literal when the message is null.
                                            android.widget.Toast.makeText(context, e.message ?: "??????????????", android.widget.Toast.LENGTH_SHORT).show()
                                        } finally {
                                            paying.value = false
                                        }
                                    }
                                }
                            }
                        )
                    }
                }
            }
        }

        // Declared after the content in the same Box, so it draws over the whole screen and dims
        // it while options load or a payment is checked.
        if (paying.value || checking.value) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.25f)),
                contentAlignment = Alignment.Center
            ) {
                LoadingIndicator(modifier = Modifier.size(32.dp))
            }
        }

        // All three conditions must hold. The null check on selectedMethod is what allows
        // `selected = selectedMethod.value!!` just below.
        if (payDialogOpen.value && selected != null && selectedMethod.value != null) {
            MembershipPaymentMethodDialog(
                priceYuan = selected.priceYuan,
                methods = options.value,
                selected = selectedMethod.value!!,
                onSelectedChange = { selectedMethod.value = it },
                onDismissRequest = { payDialogOpen.value = false },
                onConfirmPay = { option ->
                    scope.launch {
                        // The overlay is switched on before the dialog closes, so the screen never
                        // appears idle between the two. The preferred method is saved before
                        // paying, so it is preselected next time whatever the payment outcome.
                        checking.value = true
                        payDialogOpen.value = false
                        PaymentCache.instance.setPreferredMethod("membership", option.kind)
                        // Creates the order and pays through the SDK or the H5 page; a paid order is
                        // redeemed at once, an H5 one on the next resume. Clears checking when done.
                        PayFlowCoroutine(selected, context, navController, option, userState, page, checking).run()
                    }
                }
            )
        }

        // Visible only during the manual refresh started from the recharge hint.
        showLoadingDialog(isVisible = listOpen.value)
    }
}

/**
 * Horizontal text padding inside TierCornerBadge, in dp, converted at the point of use.
 */
private const val badgePadding = 6
/**
 * Toast text shown by redeemMembership when showToast is true.
 */
private val rechargeSuccessMessage = "\u5f00\u901a\u6210\u529f"
/**
 * Annotation tags matched against the recharge hint text by the two click handlers below.
 */
private const val refreshOfferTag = "recharge_refresh"
private const val contactOfferTag = "recharge_contact"

// Runs the refresh action when the clicked offset carries the refresh annotation.
private fun handleRefreshTagClick(text: AnnotatedString, onRefresh: () -> Unit, offset: Int) {
    // The range [offset, offset + 1) selects annotations covering the tapped character. With the
    // refresh tag on characters 5 to 9, a tap at 7 runs onRefresh and a tap at 10 does nothing.
    if (text.getStringAnnotations(refreshOfferTag, offset, offset + 1).firstOrNull() != null) {
        onRefresh()
    }
}

// Runs the contact action when the clicked offset carries the contact annotation.
private fun handleContactTagClick(text: AnnotatedString, onContact: () -> Unit, offset: Int) {
    // Uses the same single-character range check as the refresh handler, but for the contact tag.
    if (text.getStringAnnotations(contactOfferTag, offset, offset + 1).firstOrNull() != null) {
        onContact()
    }
}

/**
 * Returns false, with no further effect, when OrderGuard does not accept tradeNo or the looked-up
 * status is not a success. Only a successful order resets the guard, refreshes the user info,
 * navigates and optionally shows a toast before returning true. There is no catch here, so an
 * exception from lookupOrder reaches the caller.
 */
internal suspend fun redeemMembership(
    navController: NavController,
    context: Context,
    userInfoState: MutableState<UserInfoDto?>,
    shouldExitState: MutableIntState,
    tradeNo: String,
    showToast: Boolean
): Boolean {
    // The guard is checked before any network call, so a rejected trade number never reaches
    // OrderService.
    val accepted = OrderGuard.acceptOrder(tradeNo)
    if (!accepted) {
        return false
    }
    // The order lookup runs on Dispatchers.IO; the suspend function resumes in the caller's
    // context afterwards.
    val statusDto = withContext(Dispatchers.IO) {
        OrderService.lookupOrder(tradeNo)
    }
    if (!statusDto.isSuccessStatus()) {
        return false
    }
    // OrderGuard.reset is reached only after a confirmed success; a failed status returns above
    // without it.
    OrderGuard.reset()
    // shouldExitState is passed as the refresh counter, so a successful redemption bumps whichever
    // counter the caller supplied.
    refreshMembershipStatus(context, userInfoState, shouldExitState)
    // Navigation runs after the user info refresh, even if that refresh failed and only showed its
    // toast.
    NavDispatcher.navigate(navController)
    if (showToast) {
        Toaster.show(context, rechargeSuccessMessage)
    }
    return true
}

/**
 * A 20dp-high badge whose width is capped at iconSize and which is pushed to the end of its slot.
 * The background image is drawn first and the text is centred over it. The text is limited to one
 * line with an ellipsis and padded badgePadding dp on each side.
 */
@Composable
private fun TierCornerBadge(text: String, modifier: Modifier = Modifier) {
    Box(
        modifier = modifier
            .height(20.dp)
            .widthIn(max = iconSize)
            .wrapContentWidth(Alignment.End),
        contentAlignment = Alignment.TopStart
    ) {
        Box(
            modifier = Modifier
                .align(Alignment.Center)
                .height(20.dp)
                .wrapContentWidth(),
            contentAlignment = Alignment.TopStart
        ) {
            Image(
                painter = painterResource(id = R.mipmap.t),
                contentDescription = null,
                modifier = Modifier
                    .height(20.dp)
                    .wrapContentWidth(),
                alignment = Alignment.Center,
                contentScale = ContentScale.Fit
            )
            Text(
                text = text,
                modifier = Modifier
                    .align(Alignment.Center)
                    .padding(horizontal = badgePadding.dp),
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = TextStyle(
                    fontSize = 10.sp,
                    textAlign = TextAlign.Center,
                    lineHeight = 12.sp,
                    color = whiteColor,
                    platformStyle = PlatformTextStyle(includeFontPadding = false)
                )
            )
        }
    }
}

