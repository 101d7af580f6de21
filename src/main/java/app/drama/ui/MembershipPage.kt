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
private val benefitItemWidth = 72.dp
private val badgeSize = 28.dp
private val CardHeight = 132.dp
private val iconSize = 96.dp

private fun setFlag(flag: MutableState<Boolean>, value: Boolean) { flag.value = value }

private fun loadMembership(
    scope: CoroutineScope, context: Context, loading: MutableState<Boolean>,
    items: MutableState<List<MembershipItem>>, headerTitle: MutableState<String>,
    page: MutableIntState, showFailure: Boolean = false
) {
    scope.launch {
        setTiersLoading(loading, true)
        // Cancellation is rethrown so a cancelled scope stops the load instead of being treated as
        // a failure. The finally block clears the loading flag on success, error or cancellation.
        try {
            // The fetch runs on the IO dispatcher. The results are applied back on the scope's own
            // context.
            val data = withContext(Dispatchers.IO) { LoadSessionCoroutine() }
            val newItems = data.tiers.map { toMembershipItem(it) }
            items.replaceTierList(newItems)
            headerTitle.setTextState(data.title)
            // The cache receives the same list and title that were just put on screen, so both
            // stay in step.
            MembershipCache.updateItems(newItems)
            MembershipCache.updateTitle(data.title)
            // keep the selected page inside the new list
            if (page.getIntStateValue() >= newItems.size) { page.setIntValue(0) }
        } catch (e: CancellationException) { throw e } catch (error: Exception) {
            // Errors only show a toast when showFailure is true. By default, a failed reload is
            // silent and the old items stay.
            if (showFailure) Toaster.show(context, ApiCalls.errorMessage(error, "加载会员档位失败"))
        } finally { setTiersLoading(loading, false) }
    }
}

@Composable
private fun BenefitItem(iconRes: Int, label: String) {
    Column(Modifier.width(benefitItemWidth), horizontalAlignment = Alignment.CenterHorizontally) {
        // The content description is null, so accessibility services skip the icon and read only
        // the label.
        Image(painterResource(iconRes), null, Modifier.size(40.dp), contentScale = ContentScale.Fit)
        Spacer(Modifier.height(8.dp))
        Text(label, color = StrikeColor, fontSize = 12.sp, lineHeight = 16.sp, textAlign = TextAlign.Center, maxLines = 2)
    }
}

private fun handlePaymentClick(
    selected: MembershipItem?, context: Context, navController: NavController,
    scope: CoroutineScope, loading: MutableState<Boolean>, openSheet: MutableState<Boolean>,
    sheetState: MutableState<List<PaymentUiOption>>, selectedOption: MutableState<PaymentUiOption?>,
    paymentReady: MutableState<Boolean>
) {
    // Taps are ignored while nothing is selected, a request is running, or isRefreshing(openSheet)
    // is true.
    if (selected == null || isLoading(loading) || isRefreshing(openSheet)) return
    if (!UserSession.isLoggedIn(context)) {
        navController.navigate(AppRoutes.loginRoute()) { navigateSingleTop(this) }
        return
    }
    scope.launch {
        setPaymentLoading(loading, true)
        try {
            val options = withContext(Dispatchers.IO) { LoadStatusCoroutine() }
            // The first option is preselected. An empty result leaves sheetState, selectedOption
            // and paymentReady unchanged.
            if (options.isNotEmpty()) {
                sheetState.updateTierList(options)
                selectedOption.updateMembershipInfo(options.first())
                paymentReady.setBooleanFlag(true)
            } else Toaster.show(context, "暂无可用支付方式")
        } catch (e: CancellationException) { throw e } catch (error: Exception) {
            Toaster.show(context, ApiCalls.errorMessage(error, "获取支付方式失败"))
        } finally { setPaymentLoading(loading, false) }
    }
}
