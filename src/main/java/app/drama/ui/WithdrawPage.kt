/*
 * Renders the withdrawal screen: a gradient header with coin and cash balances and a rate hint, a
 * three-column grid of withdrawal tiers, a bottom button whose label and action follow the
 * selected tier, and links below. WithdrawPage creates the Compose state (header, tiers, selected
 * index, loading and requesting flags) and passes the same state objects into top-level suspend
 * helpers, which change them after network calls. On entry, a per-user snapshot from
 * WithdrawSnapshotStore fills that state if one exists; otherwise loadWithdrawData fetches it.
 * After that, every change to the state is written back through saveSnapshot. A tap on the button
 * goes through handleWithdrawClick to one route: sign-in, reward claim, withdraw submission, jump
 * or rewarded ad, or a toast.
 */
package app.drama.ui

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import androidx.navigation.NavController
import app.profile.ProfileRepository
import com.fendetra.view.R
import app.welfare.ActionType
import app.welfare.ActionStyle
import app.welfare.WelfareApi
import app.welfare.WelfareTaskJump
import app.welfare.WelfareTaskReceiveTarget
import app.welfare.WithdrawHeaderUi
import app.welfare.WithdrawSnapshotStore
import app.welfare.WithdrawTierOption
import app.welfare.prefixCashHint
import app.welfare.isAmountReached
import app.welfare.isReceiveActive
import app.welfare.isJumpable
import app.welfare.isEnabled
import app.welfare.isActionable
import app.welfare.navigateToJump
import app.welfare.selectTierIndex
import app.welfare.toTierInfo
import app.welfare.flattenTiers
import app.ui.components.LoadingIndicator
import app.ui.components.SystemBarColors
import app.ui.components.TitleBarContent
import app.task.AppTaskReceiveResultDto
import app.task.WithdrawApplyResult
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import app.account.UserSession
import app.agreement.AgreementLinks
import app.common.Toaster
import app.common.findActivity
import ad.nativeview.RewardAdManager
import app.navigation.AppRoutes
import app.navigation.navigateToAgreementCode
import api.ApiException
import api.errorMessage

/**
 * Colors and sizes shared by the page and its cells; accentColor and tagColor make the header
 * gradient, and borderOrange is used both for the enabled bottom button and for the border of the
 * selected cell.
 */
private val pageBackground = Color(0xFFF5F5F5)
private val white = Color.White
private val accentColor = Color(0xFFF37E3B)
private val secondaryText = Color(0x99FFFFFF)
private val darkText = Color(0xFF333333)
private val mutedText = Color(0xFF999999)
private val borderOrange = Color(0xFFFF7700)
private val warmColor = Color(0xFFF37A4A)
private val tagColor = Color(0xFFFE5967)
private val badgeColor = Color(0xFFFF4825)
/**
 * Fixes the gradient at 300dp; the header content is drawn over it, so any content taller than
 * that shows pageBackground past the gradient's bottom edge.
 */
private val cardHeight = 300.dp
private val cardShape = RoundedCornerShape(12.dp)
private val headerShape = RoundedCornerShape(12.dp)
/**
 * Applied as a negative y offset on the white tier card; at 0.dp the card does not move, and a
 * larger value would pull the card up over the gradient.
 */
private val headerOverlap = 0.dp
private val smallShape = RoundedCornerShape(4.dp)
private val selectedBackground = Color(0xFFFFFBEF)
private val unselectedBackground = Color(0xFFF5F5F5)
private val gridSpacing = 8.dp

/**
 * Sample header used only in inspection mode when no snapshot exists; in real use the fallback is
 * WithdrawHeaderUi("0", "0") until data loads.
 */
private val defaultRateInfo = WithdrawHeaderUi(
    "63360",
    "0.2",
    0.2,
    prefixCashHint("汇率约33000:1"),
)

/**
 * Sample tiers used only in inspection mode. Because handleWithdrawClick checks invokeSignInApi
 * before jump, the third tier, which sets both, would take the sign-in route and never use its
 * jump.
 */
private val defaultTiers = listOf(
    WithdrawTierOption(
        amountText = "0.3",
        subtitle = null,
        badge = "新人特权",
        actionLabel = "立即提现",
        isWithdrawReady = true,
    ),
    WithdrawTierOption(
        amountText = "2",
        subtitle = "看1个小视频 (0/1)",
        badge = "新人特权",
        actionLabel = "看1个小视频 (0/1)",
        actionStyle = ActionStyle.OrangeOutline,
        jump = WelfareTaskJump(userAction = ActionType.AD.value, relationId = 1L),
    ),
    WithdrawTierOption(
        amountText = "10",
        subtitle = "连续签到7天",
        badge = null,
        actionLabel = "去签到",
        actionStyle = ActionStyle.OrangeOutline,
        jump = WelfareTaskJump(userAction = ActionType.SIGN_IN.value),
        invokeSignInApi = true,
    ),
    WithdrawTierOption(
        amountText = "20",
        subtitle = "连续签到10天",
        badge = null,
        actionLabel = "连续签到10天",
        actionStyle = ActionStyle.OrangeOutline,
    ),
)

/**
 * Builds the page and owns all its state; the helpers below receive these state holders and update
 * them in place, so recomposition follows their writes.
 */
@Composable
fun WithdrawPage(navController: NavController) {
    // With transparent system bars the gradient runs under the status bar; statusBarsPadding on
    // the header column keeps the title bar below it.
    SystemBarColors(Color.Transparent, false)
    val context = LocalContext.current
    // Read here because stringResource only works inside composition, while showRewardAd runs
    // later from a click handler.
    val rewardAdId = stringResource(R.string.w)
    // True in the IDE preview; every network, storage and navigation step below checks it and is
    // skipped in preview.
    val isPreview = LocalInspectionMode.current
    val coroutineScope = rememberCoroutineScope()
    // Removing font padding makes text height follow font size and line height; this one style is
    // shared by every Text on the page and in its cells.
    val textStyle = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false))
    val scrollState = rememberScrollState()
    // Not remembered, so it is read again on every recomposition; a change restarts the first
    // LaunchedEffect and re-keys userPhone.
    val isLoggedIn = UserSession.isLoggedIn(context)
    // The user key for snapshots and state keys: the phone number, or else the profile display id,
    // and an empty string when logged out. An empty key means no snapshot is read or written.
    val userPhone = remember(isLoggedIn) {
        if (isLoggedIn) {
            UserSession.getUserPhone(context) ?: ProfileRepository.getUserDisplayId(context)
        } else {
            ""
        }
    }
    // Null in preview or without a user key, which forces a network load; otherwise the stored
    // snapshot for this key, which may also be null.
    val cachedSnapshot = remember(userPhone, isPreview) {
        if (isPreview || userPhone.isEmpty()) {
            null
        } else {
            WithdrawSnapshotStore.getSnapshot(userPhone)
        }
    }
    // All state below is keyed on the user key, so switching user throws away the old values and
    // seeds fresh ones from that user's snapshot.
    val rateInfoState = remember(userPhone, isPreview) {
        mutableStateOf(
            cachedSnapshot?.header ?: if (isPreview) {
                defaultRateInfo
            } else {
                WithdrawHeaderUi("0", "0")
            },
        )
    }
    val tierListState = remember(userPhone, isPreview) {
        mutableStateOf<List<WithdrawTierOption>>(
            cachedSnapshot?.tiers ?: if (isPreview) defaultTiers else emptyList(),
        )
    }
    // Starts true only when a real fetch is needed (not preview, no snapshot), so the white
    // overlay covers the page until loadWithdrawData ends.
    val isLoading = remember(userPhone, isPreview) {
        mutableStateOf(!isPreview && cachedSnapshot == null)
    }
    // Not keyed, so it survives user switches; while true, the bottom button is disabled and every
    // action helper returns at once.
    val isRequesting = remember { mutableStateOf(false) }
    // Keyed only on the user key, unlike its siblings; the stored index may exceed the tier list,
    // so reads go through getOrNull.
    val selectedTierIndex = remember(userPhone) { mutableIntStateOf(cachedSnapshot?.selectedTierIndex ?: 0) }
    // True when a snapshot or preview data is already shown, in which case the first effect skips
    // fetching and the cached values are displayed without a network refresh.
    val hasLoadedCoinInfo = remember(userPhone, isPreview) {
        mutableStateOf(isPreview || cachedSnapshot != null)
    }

    // Restarts when login state, preview mode or the user key changes; a restart cancels any load
    // still running.
    LaunchedEffect(isLoggedIn, isPreview, userPhone) {
        if (isPreview) {
            return@LaunchedEffect
        }
        // Without a user, the whole snapshot store is cleared and the login route is opened;
        // launchSingleTop stops repeated restarts from stacking login screens.
        if (!isLoggedIn || userPhone.isEmpty()) {
            WithdrawSnapshotStore.clear()
            navController.navigate(AppRoutes.loginRoute()) {
                launchSingleTop = true
            }
            return@LaunchedEffect
        }
        // Fetches once per keyed state. If the effect is cancelled mid-load, the cancellation
        // propagates before the flag is set, so the next entry fetches again.
        if (!hasLoadedCoinInfo.value) {
            loadWithdrawData(
                isPreview,
                isLoggedIn,
                context,
                isLoading,
                tierListState,
                selectedTierIndex,
                rateInfoState,
                userPhone,
            )
            // Set even when both requests failed, so a failed first load is not retried
            // automatically while this state lives.
            hasLoadedCoinInfo.value = true
        }
    }

    // Restarts whenever shown header, tiers, selection or loading state changes, persisting the
    // current view so the page can reopen from the snapshot.
    LaunchedEffect(
        rateInfoState.value,
        tierListState.value,
        selectedTierIndex.intValue,
        isLoading.value,
        isPreview,
    ) {
        // Skipped while loading and when the list is empty, so a half-finished or failed load does
        // not overwrite a good snapshot.
        if (!isPreview && !isLoading.value && tierListState.value.isNotEmpty()) {
            saveSnapshot(isPreview, userPhone, tierListState, rateInfoState, selectedTierIndex)
        }
    }

    val coinBalanceText = rateInfoState.value.coinBalanceText
    val cashBalanceText = rateInfoState.value.cashBalanceText
    val rateText = rateInfoState.value.exchangeRateHintText
    // Null when the list is empty or the stored index is past its end; for example, index 4 with
    // three tiers gives null and a disabled button.
    val selectedTier = tierListState.value.getOrNull(selectedTierIndex.intValue)
    // Used as the button label when no tier is selected.
    val bottomActionText = selectedTier?.actionLabel ?: "立即提现"
    // All four conditions must hold: while a submission runs isRequesting is true, so the button
    // turns grey and ignores taps until the request's finally block resets it.
    val isWithdrawEnabled = !isLoading.value &&
        !isRequesting.value &&
        tierListState.value.isNotEmpty() &&
        (selectedTier != null && selectedTier.isEnabled)

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(pageBackground),
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .align(Alignment.TopCenter),
        ) {
            // Stacks the gradient layer and the header content; wrapContentHeight lets the box
            // grow to whichever child is taller.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentHeight(),
            ) {
                // Gives the gradient its pixel size so it runs corner to corner; with 1080 by 900
                // px the end point is Offset(1080f, 900f).
                BoxWithConstraints(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(cardHeight),
                ) {
                    // 顶部渐变背景
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(
                                Brush.linearGradient(
                                    colors = listOf(accentColor, tagColor),
                                    start = Offset.Zero,
                                    end = Offset(
                                        constraints.maxWidth.toFloat(),
                                        constraints.maxHeight.toFloat(),
                                    ),
                                ),
                            ),
                    )
                }
                // zIndex keeps this column drawn above the gradient sibling; statusBarsPadding
                // shifts it below the status bar.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .align(Alignment.TopCenter)
                        .statusBarsPadding()
                        .zIndex(1f),
                ) {
                    val backIcon = painterResource(R.mipmap.A)
                    val helpIcon = painterResource(R.mipmap.T0)
                    // The back action clears every stored snapshot before popping, so the next
                    // visit to this page fetches fresh data instead of showing cached values.
                    TitleBarContent(
                        title = "提现",
                        leftIconPainter = backIcon,
                        onBackClick = {
                            WithdrawSnapshotStore.clear()
                            navController.popBackStack()
                        },
                        modifier = Modifier.padding(top = 6.dp),
                        showDivider = false,
                        titleTextColor = white,
                        leftIconTint = white,
                        actionIcon = helpIcon,
                        actionIconDescription = "帮助说明",
                        actionIconTint = white,
                        onActionClick = {
                            navController.navigateToAgreementCode(AgreementLinks.RouteName.WITHDRAW_RULES)
                        },
                    )
                    Spacer(modifier = Modifier.height(12.dp))
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 22.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                    ) {
                        // Both balance columns pass both current balance texts into the wallet
                        // route and differ only in label, value and the type argument.
                        EarningsHeaderColumn(
                            modifier = Modifier.weight(1f),
                            label = "金币收益(币)",
                            value = coinBalanceText,
                            textStyle = textStyle,
                            onClick = {
                                navController.navigate(
                                    AppRoutes.walletPath(
                                        type = "coin",
                                        coinMoney = coinBalanceText,
                                        cashMoney = cashBalanceText,
                                    ),
                                ) {
                                    launchSingleTop = true
                                }
                            },
                        )
                        EarningsHeaderColumn(
                            modifier = Modifier.weight(1f),
                            label = "现金收益(元)",
                            value = cashBalanceText,
                            textStyle = textStyle,
                            onClick = {
                                navController.navigate(
                                    AppRoutes.walletPath(
                                        type = "cash",
                                        coinMoney = coinBalanceText,
                                        cashMoney = cashBalanceText,
                                    ),
                                ) {
                                    launchSingleTop = true
                                }
                            },
                        )
                    }
                    // Shows exchangeRateHintText from the current header; it updates whenever
                    // rateInfoState is replaced.
                    Text(
                        modifier = Modifier
                            .wrapContentWidth()
                            .padding(horizontal = 16.dp, vertical = 16.dp),
                        text = rateText,
                        color = secondaryText,
                        style = textStyle,
                        fontSize = 12.sp,
                        lineHeight = 17.sp,
                        textAlign = TextAlign.Center,
                    )
                    // Modifier order matters: the outer padding is the card margin, clip and
                    // background make the white rounded card, and the last padding is inner
                    // spacing.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp)
                            .offset(y = -headerOverlap)
                            .clip(headerShape)
                            .background(white)
                            .padding(16.dp),
                    ) {
                        // Three cases: empty and not loading shows the placeholder; a non-empty
                        // list shows the grid; empty while loading keeps a 180dp spacer so the
                        // card keeps its height under the overlay.
                        if (tierListState.value.isEmpty() && !isLoading.value) {
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(120.dp),
                                contentAlignment = Alignment.Center,
                            ) {
                                Text(
                                    text = "暂无提现档位",
                                    color = mutedText,
                                    style = textStyle,
                                    fontSize = 14.sp,
                                )
                            }
                        } else if (tierListState.value.isNotEmpty()) {
                            // Splits tiers into rows of three; absoluteIndex maps back to the
                            // list, so with five tiers the second tier of row one has index 1*3+1
                            // = 4.
                            val rows = tierListState.value.chunked(3)
                            rows.forEachIndexed { rowIndex, rowItems ->
                                if (rowIndex > 0) {
                                    Spacer(modifier = Modifier.height(gridSpacing))
                                }
                                Row(
                                    modifier = Modifier.fillMaxWidth(),
                                    horizontalArrangement = Arrangement.spacedBy(gridSpacing),
                                ) {
                                    rowItems.forEachIndexed { colIndex, tier ->
                                        val absoluteIndex = rowIndex * 3 + colIndex
                                        // A tap only changes the selection, and only for
                                        // actionable tiers; the tier's action runs later from the
                                        // bottom button.
                                        WithdrawTierGridCell(
                                            tier = tier,
                                            selected = absoluteIndex == selectedTierIndex.intValue,
                                            onClick = {
                                                if (tier.isActionable()) {
                                                    // Writing the index recomposes the page, which
                                                    // updates the button label and enabled state and
                                                    // triggers a snapshot save.
                                                    selectedTierIndex.intValue = absoluteIndex
                                                }
                                            },
                                            textStyle = textStyle,
                                            modifier = Modifier.weight(1f),
                                        )
                                    }
                                    // 不足三个时用空位补齐
                                    repeat(3 - rowItems.size) {
                                        // Pads a short last row with weighted spacers so its cells
                                        // keep the same width as full rows; five tiers leave one
                                        // spacer.
                                        Spacer(modifier = Modifier.weight(1f))
                                    }
                                }
                            }
                        } else {
                            Spacer(
                                modifier = Modifier
                                    .height(180.dp),
                            )
                        }
                        Spacer(
                            modifier = Modifier
                                .height(20.dp),
                        )
                        //  立即提现
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 38.dp)
                                .height(50.dp)
                                .clip(RoundedCornerShape(25.dp))
                                .background(if (isWithdrawEnabled) borderOrange else Color(0xFFE8E8E8))
                                .clickable(
                                    enabled = isWithdrawEnabled,
                                    onClick = remember(selectedTier) {
                                        {
                                            // clickable is already disabled when no tier is
                                            // selected; this check is still needed so the nullable
                                            // value can be passed as non-null. The lambda is
                                            // rebuilt only when selectedTier changes, and other
                                            // captured values come from that build.
                                            if (selectedTier != null) {
                                                handleWithdrawClick(
                                                    coroutineScope,
                                                    navController,
                                                    context,
                                                    isPreview,
                                                    isRequesting,
                                                    isLoggedIn,
                                                    isLoading,
                                                    tierListState,
                                                    selectedTierIndex,
                                                    rateInfoState,
                                                    userPhone,
                                                    rewardAdId,
                                                    selectedTier,
                                                )
                                            }
                                        }
                                    },
                                ),
                            contentAlignment = Alignment.Center,
                        ) {
                            Text(
                                modifier = Modifier,
                                text = bottomActionText,
                                fontSize = 16.sp,
                                color = Color.White,
                                style = textStyle,
                                fontWeight = FontWeight.W500,
                            )
                        }
                    }
                }
            }
            // Takes the height left under the fixed header and scrolls on its own, so the tier
            // grid and button stay in place.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .verticalScroll(scrollState),
            ) {
                Spacer(modifier = Modifier.height(10.dp))
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp)
                        .clip(cardShape)
                        .background(Color.White),
                ) {
                    //  提现账号管理
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable {
                                // Opens the account management screen by a literal route string,
                                // not through AppRoutes.
                                navController.navigate("withdraw_account_manage") {
                                    launchSingleTop = true
                                }
                            }
                            .padding(16.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            text = "提现账号管理",
                            color = darkText,
                            style = textStyle,
                            fontSize = 14.sp,
                        )
                        Image(
                            painter = painterResource(R.mipmap.B),
                            contentDescription = null,
                            modifier = Modifier.size(9.dp),
                            colorFilter = ColorFilter.tint(mutedText),
                        )
                    }
                    HorizontalDivider(
                        modifier = Modifier.padding(horizontal = 16.dp),
                        thickness = 1.dp,
                        color = Color(0xFFECECEC),
                    )
                    //  提现规则
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable {
                                // Opens the same rules page as the help icon in the title bar.
                                navController.navigateToAgreementCode(AgreementLinks.RouteName.WITHDRAW_RULES)
                            }
                            .padding(16.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            modifier = Modifier,
                            text = "提现规则",
                            color = darkText,
                            fontSize = 15.sp,
                            style = textStyle,
                        )
                        Image(
                            painter = painterResource(R.mipmap.B),
                            contentDescription = null,
                            modifier = Modifier.size(9.dp),
                            colorFilter = ColorFilter.tint(mutedText),
                        )
                    }
                }
                Spacer(modifier = Modifier.height(24.dp))
            }
        }
        // Opaque and above everything, including the title bar, so nothing on the page is
        // reachable during a load started with showLoading true.
        if (isLoading.value) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(white)
                    .zIndex(10f),
                contentAlignment = Alignment.Center,
            ) {
                LoadingIndicator()
            }
        }
    }
}

/**
 * One balance column: a label row with a small image above a large value; the whole column is
 * clickable only when onClick is given.
 */
@Composable
private fun EarningsHeaderColumn(
    modifier: Modifier = Modifier,
    label: String,
    value: String,
    textStyle: TextStyle,
    onClick: (() -> Unit)? = null,
) {
    // Adds clickable only for a non-null onClick, so columns without a handler get no ripple or
    // click semantics.
    Column(
        modifier = modifier.let { baseModifier ->
            if (onClick != null) baseModifier.clickable(onClick = onClick) else baseModifier
        },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            Text(label, color = white, style = textStyle, fontSize = 12.sp)
            Image(
                painter = painterResource(R.mipmap.B),
                contentDescription = null,
                modifier = Modifier.size(10.dp),
                colorFilter = androidx.compose.ui.graphics.ColorFilter.tint(white),
            )
        }
        Spacer(modifier = Modifier.height(8.dp))
        Text(value, color = white, style = textStyle, fontSize = 30.sp, fontWeight = FontWeight.W700)
    }
}

/**
 * One grid cell of fixed 96dp height; a tier that is not actionable is drawn at 45% opacity and
 * cannot be tapped.
 */
@Composable
private fun WithdrawTierGridCell(
    tier: WithdrawTierOption,
    selected: Boolean,
    onClick: () -> Unit,
    textStyle: TextStyle,
    modifier: Modifier = Modifier,
) {
    //  禁用状态，半透明
    val isEnabled = tier.isActionable()
    // The outer box holds the clickable body and the badge; its alpha also fades the badge.
    Box(
        modifier = modifier
            .height(96.dp)
            .alpha(if (!isEnabled) 0.45f else 1f),
        contentAlignment = Alignment.TopStart,
    ) {
        // The border is drawn before clipping on the same shape; clickable comes after clip, so
        // the ripple stays inside the rounded corners.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .then(
                    if (selected && isEnabled) {
                        Modifier.border(1.dp, borderOrange, smallShape)
                    } else {
                        Modifier
                    },
                )
                .clip(smallShape)
                // 背景颜色
                .background(
                    if (selected && isEnabled) selectedBackground else unselectedBackground,
                )
                .clickable(
                    enabled = isEnabled,
                    onClick = onClick,
                ),
            contentAlignment = Alignment.TopStart,
        ) {
            val subtitle = tier.subtitle
            // With a subtitle, amount and subtitle (up to two lines) are stacked and centered;
            // without one, only the amount is centered.
            if (!subtitle.isNullOrEmpty()) {
                // ---------- 第一行 ----------
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(horizontal = 6.dp)
                        .padding(top = 10.dp, bottom = 10.dp),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Row(
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.Bottom,
                    ) {
                        Text(
                            text = tier.amountText,
                            color = darkText,
                            fontSize = 18.sp,
                            fontWeight = FontWeight.Bold,
                            style = textStyle,
                        )
                        Text(
                            modifier = Modifier.padding(start = 2.dp),
                            text = "元",
                            color = darkText,
                            fontWeight = FontWeight.Bold,
                            style = textStyle,
                            fontSize = 12.sp,
                        )
                    }
                    Spacer(modifier = Modifier.height(5.dp))
                    Text(
                        text = subtitle,
                        color = mutedText,
                        style = textStyle,
                        fontSize = 10.sp,
                        textAlign = TextAlign.Center,
                        maxLines = 2,
                    )
                }
            }else{
                // The layout for tiers without a subtitle: the amount and its unit sit alone in
                // the center of the cell.
                Row(
                    modifier = Modifier.align(Alignment.Center),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically,
                ){
                    Text(
                        text = tier.amountText,
                        color = darkText,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold,
                        style = textStyle,
                    )
                    Text(
                        modifier = Modifier.padding(start = 2.dp),
                        text = "元",
                        color = darkText,
                        fontWeight = FontWeight.Bold,
                        style = textStyle,
                        fontSize = 12.sp,
                    )
                }
            }
        }

        // 左上角角标
        val badge = tier.badge
        // Drawn in the outer box, outside the clickable body, with zIndex above it, so the badge
        // overlaps the top-left corner and gets no click.
        if (badge != null) {
            Text(
                text = badge,
                color = white,
                fontSize = 9.sp,
                style = textStyle,
                fontWeight = FontWeight.Medium,
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .zIndex(1f)
                    .clip(RoundedCornerShape(topStart = 4.dp, bottomEnd = 4.dp))
                    .background(badgeColor)
                    .padding(
                        horizontal = 4.dp,
                        vertical = 2.dp,
                    ),
            )
        }
    }
}

/**
 * 拉取钱包与任务列表，刷新收益信息与提现档位。
 */
private suspend fun loadWithdrawData(
    isPreview: Boolean,
    isLoggedIn: Boolean,
    context: Context,
    isLoading: MutableState<Boolean>,
    tierListState: MutableState<List<WithdrawTierOption>>,
    selectedTierIndex: MutableIntState,
    rateInfoState: MutableState<WithdrawHeaderUi>,
    userPhone: String,
    showLoading: Boolean = true,
) {
    // Preview returns without changing isLoading, which starts false there.
    if (isPreview) {
        return
    }
    // Clears the overlay so a logged-out call does not leave the page stuck loading.
    if (!isLoggedIn) {
        isLoading.value = false
        return
    }
    // Refreshes after ad rewards and withdraw submissions pass false so the overlay stays hidden;
    // finally still sets isLoading to false in every case.
    if (showLoading) {
        isLoading.value = true
    }
    try {
        // Both requests run as children of this scope, so cancelling the caller cancels both and
        // the block waits for both before returning.
        coroutineScope {
            // Saved before the list is replaced so selectTierIndex can compare old and new tiers
            // when choosing the new selection.
            val previousTiers = tierListState.value
            val previousIndex = selectedTierIndex.intValue
            // Each request is wrapped in runCatching, so one failing does not cancel its sibling;
            // both results are then checked one by one.
            val walletDeferred = async { runCatching { WelfareApi.fetchRewardList() } }
            val taskListDeferred = async { runCatching { WelfareApi.fetchConfig() } }
            val walletResult = walletDeferred.await()
            val taskListResult = taskListDeferred.await()
            // The reward-list header is applied first and then replaced by the config's wallet
            // header if that exists, so the config wins when both requests succeed.
            walletResult.getOrNull()?.toTierInfo()?.let { header ->
                rateInfoState.value = header
            }
            val taskList = taskListResult.getOrNull()
            taskList?.wallet?.toTierInfo()?.let { header ->
                rateInfoState.value = header
            }
            // Replaced even when the config request failed: the list becomes empty and the
            // placeholder shows, while the header may still have been updated.
            val tiers = taskList?.flattenTiers() ?: emptyList()
            tierListState.value = tiers
            selectedTierIndex.intValue = selectTierIndex(tiers, previousTiers, previousIndex)
            // Throws only when both requests failed, and only after state was updated; a single
            // failure shows no toast, and a throw skips the snapshot save.
            if (walletResult.isFailure && taskListResult.isFailure) {
                throw walletResult.exceptionOrNull()
                    ?: taskListResult.exceptionOrNull()
                    ?: IllegalStateException("提现数据加载失败")
            }
            // Stores the new state at once; with an empty tier list saveSnapshot writes nothing.
            saveSnapshot(isPreview, userPhone, tierListState, rateInfoState, selectedTierIndex)
        }
    } catch (e: CancellationException) {
        // Rethrown so cancellation is not shown as a load error; finally still clears the loading
        // flag.
        throw e
    } catch (e: Exception) {
        // Shows the error's message, or the given fallback text.
        Toaster.show(context, e.errorMessage("提现数据加载失败"))
    } finally {
        isLoading.value = false
    }
}

/**
 * Writes the current header, tiers and selection under the user key. It is called from the page's
 * save effect and after every successful load.
 */
private fun saveSnapshot(
    isPreview: Boolean,
    userPhone: String,
    tierListState: MutableState<List<WithdrawTierOption>>,
    rateInfoState: MutableState<WithdrawHeaderUi>,
    selectedTierIndex: MutableIntState,
) {
    // Nothing is stored in preview, for an empty tier list, or without a user key, so the store
    // never holds an empty or keyless snapshot.
    if (!isPreview && tierListState.value.isNotEmpty()) {
        if (userPhone.isEmpty()) {
            return
        }
        WithdrawSnapshotStore.putSnapshot(
            userId = userPhone,
            snapshot = WithdrawSnapshotStore.Snapshot(
                userId = userPhone,
                header = rateInfoState.value,
                tiers = tierListState.value,
                selectedTierIndex = selectedTierIndex.intValue,
            ),
        )
    }
}

/**
 * Routes a tap on the bottom button by fixed priority: sign-in flag, claimable reward,
 * withdraw-ready, jump, and then a toast; the first match runs and returns. Coroutines are started
 * in the page's scope, so leaving the page cancels them.
 */
private fun handleWithdrawClick(
    coroutineScope: CoroutineScope,
    navController: NavController,
    context: Context,
    isPreview: Boolean,
    isRequesting: MutableState<Boolean>,
    isLoggedIn: Boolean,
    isLoading: MutableState<Boolean>,
    tierListState: MutableState<List<WithdrawTierOption>>,
    selectedTierIndex: MutableIntState,
    rateInfoState: MutableState<WithdrawHeaderUi>,
    userPhone: String,
    rewardAdId: String,
    tier: WithdrawTierOption,
) {
    // Checked first, so a tier with both invokeSignInApi and a jump calls the sign-in API and
    // never follows the jump.
    if (tier.invokeSignInApi) {
        coroutineScope.launch {
            signInForTier(
                isPreview,
                context,
                isRequesting,
                isLoggedIn,
                isLoading,
                tierListState,
                selectedTierIndex,
                rateInfoState,
                userPhone,
                tier.signInType,
            )
        }
        return
    }
    // The !! below relies on isReceiveActive returning true only when receiveTarget is set.
    if (tier.isReceiveActive) {
        // Claims the reward for the tier's receive target; a withdraw-ready flag on the same tier
        // is not reached.
        coroutineScope.launch {
            receiveTaskReward(
                isPreview,
                context,
                isRequesting,
                isLoggedIn,
                isLoading,
                tierListState,
                selectedTierIndex,
                rateInfoState,
                userPhone,
                tier.receiveTarget!!,
            )
        }
        return
    }
    // Submits a withdrawal for the tier; the balance and task checks happen inside submitWithdraw.
    if (tier.isWithdrawReady) {
        coroutineScope.launch {
            submitWithdraw(
                isPreview,
                context,
                isRequesting,
                rateInfoState,
                isLoggedIn,
                isLoading,
                tierListState,
                selectedTierIndex,
                userPhone,
                tier,
            )
        }
        return
    }
    // The lambda is handed to navigateToJump, which may call it with a task id and type to play a
    // rewarded ad for that task.
    if (tier.isJumpable) {
        val handled = navController.navigateToJump(tier.jump, tier.title) { taskId, taskType ->
            showRewardAd(
                isPreview,
                context,
                rewardAdId,
                coroutineScope,
                isLoggedIn,
                isLoading,
                tierListState,
                selectedTierIndex,
                rateInfoState,
                userPhone,
                taskId,
                taskType,
            )
        }
        // When navigateToJump did not handle the jump, the action label is shown as a toast
        // instead.
        if (!handled) {
            Toaster.show(context, tier.actionLabel)
            return
        }
    } else if (tier.actionStyle != ActionStyle.GreyDone) {
        // A tier that cannot jump shows its label as a toast, except GreyDone tiers, for which a
        // tap does nothing.
        Toaster.show(context, tier.actionLabel)
    }
}

/**
 * 弹出广告并在任务完成后同步更新收益快照。
 */
private fun showRewardAd(
    isPreview: Boolean,
    context: Context,
    rewardAdId: String,
    coroutineScope: CoroutineScope,
    isLoggedIn: Boolean,
    isLoading: MutableState<Boolean>,
    tierListState: MutableState<List<WithdrawTierOption>>,
    selectedTierIndex: MutableIntState,
    rateInfoState: MutableState<WithdrawHeaderUi>,
    userPhone: String,
    taskId: Long,
    taskType: Int?,
) {
    // Preview has no ads; leaving at once also means no refresh is started.
    if (isPreview) {
        return
    }
    // The ad request needs an Activity; if none is found through the context, a toast is shown and
    // no ad is requested.
    val activity = context.findActivity()
    if (activity == null) {
        Toaster.show(context, "当前无法播放激励视频")
        return
    }
    // onReward fires after the ad is watched; onRequestFailed only shows a toast and leaves the
    // page state unchanged.
    RewardAdManager.requestAd(
        activity,
        rewardAdId,
        "withdraw_task",
        onReward = {
            coroutineScope.launch {
                // Any failure of the task report is ignored through runCatching, so the silent
                // refresh below runs either way.
                runCatching { WelfareApi.submitQuery(taskId, taskType) }
                // Reloads without the overlay so balances and tier progress update after the
                // reward.
                loadWithdrawData(
                    isPreview,
                    isLoggedIn,
                    context,
                    isLoading,
                    tierListState,
                    selectedTierIndex,
                    rateInfoState,
                    userPhone,
                    showLoading = false,
                )
            }
        },
        onRequestFailed = {
            Toaster.show(context, "当前暂无广告资源，稍后点击重试看看")
        },
    )
}

/**
 * Sends a withdrawal for the tier after local checks, shows the result message, and then refreshes
 * silently; selected API error codes also trigger a refresh before the error toast.
 */
private suspend fun submitWithdraw(
    isPreview: Boolean,
    context: Context,
    isRequesting: MutableState<Boolean>,
    rateInfoState: MutableState<WithdrawHeaderUi>,
    isLoggedIn: Boolean,
    isLoading: MutableState<Boolean>,
    tierListState: MutableState<List<WithdrawTierOption>>,
    selectedTierIndex: MutableIntState,
    userPhone: String,
    tier: WithdrawTierOption,
) {
    if (isPreview) {
        return
    }
    // Drops taps while another request runs; isRequesting is shared with the claim and sign-in
    // helpers.
    if (isRequesting.value) {
        return
    }
    // A null or non-positive task id is rejected before any call; for example, 0L shows a toast
    // and nothing is sent.
    val withdrawTaskId = tier.taskSubId
    if (withdrawTaskId == null || withdrawTaskId <= 0L) {
        Toaster.show(context, "提现任务无效")
        return
    }
    // Checks the cached cash balance against the tier amount locally, so a short balance is caught
    // without a network call.
    if (!isAmountReached(rateInfoState.value.cashBalance, tier.withdrawAmount)) {
        Toaster.show(context, "可提现金额不足")
        return
    }
    // Set before the request so the button turns grey; finally always resets it, even on
    // cancellation.
    isRequesting.value = true
    try {
        // The request goes through WelfareApi.queryBalance with the tier's task id; its result
        // only supplies the toast text.
        val result = WelfareApi.queryBalance(withdrawTaskId)
        Toaster.show(context, resolveRequestMessage(result))
        // Silent refresh so the new balance and tier state show without covering the page.
        loadWithdrawData(
            isPreview,
            isLoggedIn,
            context,
            isLoading,
            tierListState,
            selectedTierIndex,
            rateInfoState,
            userPhone,
            showLoading = false,
        )
    } catch (e: CancellationException) {
        throw e
    } catch (e: ApiException) {
        // The API code is trimmed before comparing; for the two listed codes the data is reloaded
        // silently before the error toast.
        val code = e.apiCode.trim()
        // 特定错误码时先刷新提现数据
        if (code == "3161" || code == "3162") {
            loadWithdrawData(
                isPreview,
                isLoggedIn,
                context,
                isLoading,
                tierListState,
                selectedTierIndex,
                rateInfoState,
                userPhone,
                showLoading = false,
            )
        }
        Toaster.show(context, e.errorMessage("提现申请失败"))
    } catch (e: Exception) {
        Toaster.show(context, e.errorMessage("提现申请失败"))
    } finally {
        // Runs on success, on error and on cancellation, so the button cannot stay disabled after
        // a failed request.
        isRequesting.value = false
    }
}

/**
 * Claims the reward for a target, then reloads with the overlay shown; selected error codes also
 * reload before the error toast.
 */
private suspend fun receiveTaskReward(
    isPreview: Boolean,
    context: Context,
    isRequesting: MutableState<Boolean>,
    isLoggedIn: Boolean,
    isLoading: MutableState<Boolean>,
    tierListState: MutableState<List<WithdrawTierOption>>,
    selectedTierIndex: MutableIntState,
    rateInfoState: MutableState<WithdrawHeaderUi>,
    userPhone: String,
    target: WelfareTaskReceiveTarget,
) {
    if (isPreview) {
        return
    }
    if (isRequesting.value) {
        return
    }
    // A target that is not receivable returns without a toast and without setting isRequesting.
    if (!target.isReceivable()) {
        return
    }
    isRequesting.value = true
    try {
        val result = WelfareApi.claimReward(target)
        Toaster.show(context, resolveReceiveMessage(result))
        // Uses the default showLoading, so unlike after a withdrawal the full-screen overlay
        // covers the page during this refresh.
        loadWithdrawData(
            isPreview,
            isLoggedIn,
            context,
            isLoading,
            tierListState,
            selectedTierIndex,
            rateInfoState,
            userPhone,
        )
    } catch (e: CancellationException) {
        throw e
    } catch (e: ApiException) {
        val code = e.apiCode.trim()
        // 特定错误码时先刷新提现数据
        if (code == "3103" || code == "3105") {
            // Also reloads with the overlay shown, then the error toast follows.
            loadWithdrawData(
                isPreview,
                isLoggedIn,
                context,
                isLoading,
                tierListState,
                selectedTierIndex,
                rateInfoState,
                userPhone,
            )
        }
        Toaster.show(context, e.errorMessage("领取失败"))
    } catch (e: Exception) {
        Toaster.show(context, e.errorMessage("领取失败"))
    } finally {
        // Cleared in every case, so later taps are accepted again.
        isRequesting.value = false
    }
}

private suspend fun signInForTier(
    isPreview: Boolean,
    context: Context,
    isRequesting: MutableState<Boolean>,
    isLoggedIn: Boolean,
    isLoading: MutableState<Boolean>,
    tierListState: MutableState<List<WithdrawTierOption>>,
    selectedTierIndex: MutableIntState,
    rateInfoState: MutableState<WithdrawHeaderUi>,
    userPhone: String,
    signInType: Int,
) {
    // Sends a sign-in of the given type and reports the total coins gained; the refresh after it
    // shows the overlay, and one listed error code also reloads.
    if (isPreview) {
        return
    }
    if (isRequesting.value) {
        return
    }
    isRequesting.value = true
    try {
        // Returns a list of results; their coins are summed for the toast text.
        val results = WelfareApi.fetchItemDetail(signInType)
        Toaster.show(context, resolveSignInMessage(results))
        loadWithdrawData(
            isPreview,
            isLoggedIn,
            context,
            isLoading,
            tierListState,
            selectedTierIndex,
            rateInfoState,
            userPhone,
        )
    } catch (e: CancellationException) {
        throw e
    } catch (e: ApiException) {
        // 特定错误码时先刷新提现数据
        if (e.apiCode.trim() == "3111") {
            loadWithdrawData(
                isPreview,
                isLoggedIn,
                context,
                isLoading,
                tierListState,
                selectedTierIndex,
                rateInfoState,
                userPhone,
            )
        }
        Toaster.show(context, e.errorMessage("签到失败"))
    } catch (e: Exception) {
        Toaster.show(context, e.errorMessage("签到失败"))
    } finally {
        isRequesting.value = false
    }
}

/**
 * A blank or null status description falls back to the default text; for example, "  " trims to
 * empty and gives "提现申请已提交".
 */
private fun resolveRequestMessage(result: WithdrawApplyResult): String {
    return result.withdrawStatusDesc?.trim()?.takeIf { it.isNotEmpty() } ?: "提现申请已提交"
}

private fun resolveReceiveMessage(result: AppTaskReceiveResultDto): String {
    // A null reward counts as 0; rewardCoin 50 gives "领取成功，获得50金币", while 0 or null gives only
    // "领取成功".
    val coins = result.rewardCoin ?: 0
    if (coins > 0) {
        return "领取成功，获得" + coins + "金币"
    }
    return "领取成功"
}

private fun resolveSignInMessage(results: List<AppTaskReceiveResultDto>): String {
    // Adds up coins over all results, treating null as 0; [20, null, 30] gives 50, and an empty
    // list gives the plain "签到成功".
    var totalCoins = 0
    for (result in results) {
        totalCoins += result.rewardCoin ?: 0
    }
    if (totalCoins > 0) {
        return "签到成功，获得" + totalCoins + "金币"
    }
    return "签到成功"
}
