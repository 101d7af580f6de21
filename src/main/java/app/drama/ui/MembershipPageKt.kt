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

private val LightBackgroundColor = Color(0xFFF5F5F5)
private val TitleColor = Color(0xFF333333)
private val SelectedBackgroundColor = Color(0xFFFFFBEF)
private val AvatarRingColor = Color.White
private val BadgeSize = 28.dp

@Composable
internal fun MembershipAvatarBlock(avatar: Any?) {
    Box(modifier = Modifier.size(44.dp), contentAlignment = Alignment.Center) {
        Box(Modifier.fillMaxSize().clip(CircleShape).background(AvatarRingColor))
        // 42dp inside 44dp leaves a 1dp white ring.
        Box(Modifier.size(42.dp).clip(CircleShape).background(Color(0xFFE8E8E8))) {
            CoverAsyncImage(avatar, "头像", Modifier.fillMaxSize(), ContentScale.Crop)
        }
    }
}

internal fun NavOptionsBuilder.navigateSingleTop() {
    launchSingleTop = true
}

private fun queryRechargeStatus(
    context: Context,
    scope: CoroutineScope,
    sheetVisible: MutableState<Boolean>,
    userInfo: MutableState<UserInfoDto?>,
    retryCount: MutableIntState,
) {
    // The sheet flag doubles as an in-flight guard, so repeated taps while a query runs start no
    // second one.
    if (!UserSession.isLoggedIn(context) || sheetVisible.value) return
    scope.launch {
        // Captured before the query as the comparison baseline, falling back to the cached
        // profile, then 0. E.g. 3 days before and 33 after reports success; 3 and 3 does not.
        val beforeVip = userInfo.value?.vipRemainingDays ?: ProfileStore.getCachedInfo()?.vipRemainingDays ?: 0
        sheetVisible.value = true
        try {
            val latest = withContext(Dispatchers.IO) { AccountsForApi.checkPermissionCoroutine(context) }
            userInfo.value = latest
            // Counted only when the fetch returns; a thrown query leaves it unchanged.
            retryCount.intValue += 1
            if (latest.vipRemainingDays > beforeVip) {
                Toaster.show(context, "恭喜您，充值成功")
                AnalyticsTracker.onRechargeSuccess()
            } else {
                Toaster.show(context, "抱歉，未查询到充值状态，请稍后重试")
            }
        } catch (error: CancellationException) {
            // Rethrown so scope cancellation is not swallowed by the generic catch below.
            throw error
        } catch (_: Exception) {
            // A failed query is ignored; only the loading flag is reset.
        } finally {
            // Cleared even on failure or cancellation so the next query can run.
            sheetVisible.value = false
        }
    }
}
