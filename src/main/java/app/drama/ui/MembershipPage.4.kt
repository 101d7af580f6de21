package app.drama.ui

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import app.common.Toaster
import app.nav.NavDispatcher
import app.nav.OrderGuard
import app.order.isSuccessStatus
import app.order2.OrderService
import com.fendetra.view.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private val PromoColor = Color(0xFFF5F5F5)
private val TitleColor = Color(0xFF333333)
private val StrikeColor = Color(0xFF999999)
private val SelectedBackgroundColor = Color(0xFFFFFBEF)
private val badgeSize = 28.dp
private val iconSize = 96.dp
/**
 * This is a plain Int turned into dp where it is used, so 6 gives 6dp on each side of the label.
 */
private const val badgePadding = 6
private val rechargeSuccessMessage = "\u5f00\u901a\u6210\u529f"
private const val refreshOfferTag = "recharge_refresh"
private const val contactOfferTag = "recharge_contact"

// Runs the refresh action when the clicked offset carries the refresh annotation.
private fun handleRefreshTagClick(text: AnnotatedString, onRefresh: () -> Unit, offset: Int) {
    // The range offset..offset+1 matches only annotations that cover the clicked character itself.
    if (text.getStringAnnotations(refreshOfferTag, offset, offset + 1).firstOrNull() != null) {
        onRefresh()
    }
}

// Runs the contact action when the clicked offset carries the contact annotation.
private fun handleContactTagClick(text: AnnotatedString, onContact: () -> Unit, offset: Int) {
    if (text.getStringAnnotations(contactOfferTag, offset, offset + 1).firstOrNull() != null) {
        onContact()
    }
}

/**
 * Returns true only when the guard accepts tradeNo and the looked-up order has a success status;
 * every other path returns false and leaves user state, navigation and the toast untouched.
 */
private suspend fun redeemMembership(
    navController: NavController,
    context: Context,
    userInfoState: MutableState<UserInfoDto?>,
    shouldExitState: MutableIntState,
    tradeNo: String,
    showToast: Boolean
): Boolean {
    // A trade number the guard rejects stops here, before any lookup is made.
    val accepted = OrderGuard.acceptOrder(tradeNo)
    if (!accepted) {
        return false
    }
    // The lookup runs on the IO dispatcher so the calling coroutine's context is not blocked.
    val statusDto = withContext(Dispatchers.IO) {
        OrderService.lookupOrder(tradeNo)
    }
    if (!isSuccessStatus(statusDto)) {
        return false
    }
    // The guard is reset only after a confirmed success, and before the membership refresh and
    // navigation.
    OrderGuard.reset()
    refreshMembershipStatus(context, userInfoState, shouldExitState)
    NavDispatcher.navigate(navController)
    if (showToast) {
        Toaster.show(context, rechargeSuccessMessage)
    }
    return true
}

@Composable
private fun TierCornerBadge(text: String, modifier: Modifier = Modifier) {
    // Width is capped at the icon size and pinned to the end edge, so a long label is cut off on
    // one line rather than widening the badge.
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
            // Font padding is off so the 12sp line sits centred within the 20dp image height.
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

private val whiteColor = Color.White
