package app.drama.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import api.UserInfoDto
import app.account.ProfileStore
import app.account.UserSession
import app.common.Toaster
import java.util.concurrent.CancellationException

val LightGrayColor = Color(0xFFF5F5F5)
val TitleColor = Color(0xFF333333)
val StrikeColor = Color(0xFF999999)
val SelectedBorderColor = Color(0xFFFF7700)
val UnselectedBorderColor = Color(0xFFECECEC)
val SelectedBackgroundColor = Color(0xFFFFFBEF)
val whiteColor = Color.White

val CardHeight = 132.dp

// Reloads the user info after the membership was opened and bumps the refresh counter;
// a failure other than cancellation is reported with a toast.
suspend fun refreshMembershipStatus(
    context: android.content.Context,
    userInfo: androidx.compose.runtime.MutableState<UserInfoDto?>,
    refreshCounter: MutableIntState
) {
    // Logged-out users get no reload, no toast and an unchanged counter.
    if (!UserSession.isLoggedIn(context)) return
    try {
        val fresh = ProfileStore.loadInfo(context, forceRefresh = true)
        setUserInfo(userInfo, fresh)
        // The counter is bumped only after the new info is stored, so anything keyed on it sees
        // the fresh value.
        writeIntState(refreshCounter, readIntState(refreshCounter) + 1)
    } catch (throwable: Throwable) {
        // The java.util.concurrent type also matches coroutine cancellation, so a refresh cut
        // short by leaving the scope ends silently with no toast.
        if (throwable !is CancellationException) {
            Toaster.show(context, "会员已开通，信息刷新失败，请点此刷新")
        }
    }
}

@Composable
fun MembershipTierCard(
    tier: MembershipTier,
    selected: Boolean,
    onSelect: () -> Unit
) {
    val borderColor = if (selected) SelectedBorderColor else UnselectedBorderColor
    val backgroundColor = if (selected) SelectedBackgroundColor else whiteColor
    val cardShape = RoundedCornerShape(8.dp)
    // Clipping before the background and clickable keeps both the fill and the ripple inside the
    // rounded corners.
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
        // This inner Box lets the badge align to the top end over the column.
        Box(modifier = Modifier.fillMaxSize()) {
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
                TierCurrentPriceRow(tier.priceYuan)
                Spacer(modifier = Modifier.height(6.dp))
                Text(
                    text = "¥${tier.originalYuan}",
                    style = TextStyle(
                        color = StrikeColor,
                        fontSize = 14.sp,
                        textDecoration = TextDecoration.LineThrough,
                        platformStyle = PlatformTextStyle(includeFontPadding = false)
                    )
                )
                // This absorbs leftover card height so the text stays pinned to the top.
                Spacer(modifier = Modifier.weight(1f))
            }

            // A null or blank badge text draws no badge at all.
            tier.badgeText?.takeUnless { it.isBlank() }?.let { badge ->
                TierCornerBadge(
                    text = badge,
                    modifier = Modifier.align(Alignment.TopEnd)
                )
            }
        }
    }
}
