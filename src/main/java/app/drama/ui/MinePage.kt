/*
 * Builds the Mine tab as one scrolling column: a header with avatar, name and VIP line, then a
 * grid of entry cells. MinePage holds the profile and the unread count in Compose state. The
 * profile starts from ProfileStore's cached info, and both values are refreshed in a
 * LaunchedEffect keyed on refreshNonce and the login state. Taps go through mineRouteOf, which
 * maps each ItemAction to a route string or to login. A null route hands control to onOpenHistory
 * instead of navigating. Only the Messages cell receives the unread badge.
 */
package app.drama.ui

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
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import android.content.Context
import api.ApiCalls
import api.ServiceLocator
import api.UserInfoDto
import app.account.ProfileStore
import app.account.UserSession
import app.cover.CoverAsyncImage
import app.navigation.AppRoutes
import androidx.navigation.NavController
import com.fendetra.view.R

/**
 * Shared by the cell icon tint and the VIP status line in the header.
 */
private val MineAccent = Color(0xFFFF7700)

/** 「我的」页金刚位，按显示顺序。 */
internal val mineKingKongItems = listOf(
    MineKingKongItem(ItemAction.History, "阅读历史", R.mipmap.ic_mine_history),
    MineKingKongItem(ItemAction.Wallet, "我的钱包", R.mipmap.ic_mine_wallet),
    MineKingKongItem(ItemAction.Membership, "会员中心", R.mipmap.ic_mine_vip),
    MineKingKongItem(ItemAction.Messages, "消息通知", R.mipmap.ic_mine_message),
    MineKingKongItem(ItemAction.Feedback, "意见反馈", R.mipmap.ic_mine_feedback),
    MineKingKongItem(ItemAction.Settings, "设置", R.mipmap.ic_mine_settings),
)

/** Unread system messages of the signed-in user; 0 when signed out. */
internal suspend fun loadMineUnreadCount(context: Context): Long {
    // Signed-out users skip the network call entirely, so the badge stays at zero without a
    // request.
    if (!UserSession.isLoggedIn(context)) return 0L
    // Exceptions from this call are not caught here; MinePage wraps loadMineUnreadCount in
    // runCatching and keeps the previous count.
    return ApiCalls.callForData { ServiceLocator.profileService.fetchUnreadCount(null) }.unreadCount
}

/**
 * The route an entry opens; null for history, which switches to the bookshelf tab instead. The
 * wallet, membership and messages need a signed-in user and open login otherwise.
 */
internal fun mineRouteOf(action: ItemAction, loggedIn: Boolean, info: UserInfoDto?): String? = when (action) {
    // History has no route; MinePage sees null and calls onOpenHistory instead of navigating.
    ItemAction.History -> null
    // The wallet route gets the kind "coin" plus the known balances. With no profile loaded yet,
    // both balance arguments are null. cashBalance is turned into a string before it is passed.
    ItemAction.Wallet -> if (loggedIn) AppRoutes.accountDetailsPath("coin", info?.coinBalance, info?.cashBalance?.toString()) else AppRoutes.loginPath()
    // Membership and messages use fixed route names and, like the wallet, fall back to login when
    // signed out.
    ItemAction.Membership -> if (loggedIn) "membership" else AppRoutes.loginPath()
    ItemAction.Messages -> if (loggedIn) "system_messages" else AppRoutes.loginPath()
    // Feedback and settings open whatever the login state.
    ItemAction.Feedback -> "feedback"
    ItemAction.Settings -> "settings"
}

/**
 * 「我的」Tab：头像昵称（未登录时去登录）、会员状态、金刚位（历史、钱包、会员、消息未读数、反馈、设置）。
 * [refreshNonce] 变化（消息页返回、切回本 Tab）时重新拉取未读数与资料。
 */
@Composable
fun MinePage(
    navController: NavController,
    refreshNonce: Int,
    modifier: Modifier = Modifier,
    bottomPadding: Dp = 0.dp,
    onOpenHistory: () -> Unit = {},
) {
    val context = LocalContext.current
    // Read on every composition rather than remembered; when its value changes, the effect keyed
    // on it restarts.
    val loggedIn = UserSession.isLoggedIn(context)
    // Seeded from the cached profile so the header can render before the effect's load finishes.
    var info by remember { mutableStateOf(ProfileStore.getCachedInfo()) }
    // Starts at zero each time the page enters composition; the effect below fills it in.
    var unreadCount by remember { mutableLongStateOf(0L) }

    LaunchedEffect(refreshNonce, loggedIn) {
        // Signed out, the profile and badge are cleared so earlier data is not shown, and no
        // request is made.
        if (!loggedIn) {
            info = null
            unreadCount = 0L
            return@LaunchedEffect
        }
        // A failed or null load leaves the info already shown in place.
        runCatching { ProfileStore.loadInfo(context, forceRefresh = false) }.getOrNull()?.let { info = it }
        // On failure the previous count is kept; a badge of 5 stays 5 when the request throws.
        unreadCount = runCatching { loadMineUnreadCount(context) }.getOrDefault(unreadCount)
    }

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(Color(0xFFF5F5F5))
            .verticalScroll(rememberScrollState())
    ) {
        // The avatar is resolved from the current info on each recomposition, so it follows
        // profile updates.
        MineHeader(
            loggedIn = loggedIn,
            info = info,
            avatar = ProfileStore.resolveAvatarFile(context, info),
            onClick = {
                navController.navigate(if (loggedIn) "personal_profile" else AppRoutes.loginPath()) { launchSingleTop = true }
            },
        )
        // Routes are built at tap time with the current info, so the wallet gets the balances
        // known at that moment.
        MineKingKongGrid(
            items = mineKingKongItems,
            unreadCount = unreadCount,
            onClick = { action ->
                val route = mineRouteOf(action, loggedIn, info)
                if (route == null) onOpenHistory() else navController.navigate(route) { launchSingleTop = true }
            },
        )
        // Adds the caller's bottom padding to the fixed 16 dp gap so the last row is not hidden
        // behind a bottom bar.
        Spacer(Modifier.height(16.dp + bottomPadding))
    }
}

/**
 * The whole header row is one click target. The avatar box is clipped to a circle, with the
 * default image drawn underneath any remote avatar.
 */
@Composable
private fun MineHeader(loggedIn: Boolean, info: UserInfoDto?, avatar: Any?, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White)
            .statusBarsPadding()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 20.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(Modifier.size(60.dp).clip(CircleShape)) {
            // The default image is drawn in every case, so it is what remains visible when no
            // avatar is layered on top.
            Image(
                painter = painterResource(R.mipmap.ic_avatar_default),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
            )
            // Signed out, any resolved avatar is ignored and only the default shows.
            if (loggedIn && avatar != null) {
                CoverAsyncImage(avatar, "头像", Modifier.fillMaxSize(), ContentScale.Crop)
            }
        }
        Spacer(Modifier.width(14.dp))
        Column(Modifier.weight(1f)) {
            // Signed in, this shows the nickname unless it is blank, otherwise "用户" plus the
            // userId, which gives just "用户" when info is null. Signed out, it shows the login
            // prompt.
            Text(
                text = if (loggedIn) info?.nickname?.takeIf { it.isNotBlank() } ?: "用户${info?.userId.orEmpty()}" else "登录/注册",
                color = Color(0xFF333333),
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Spacer(Modifier.height(6.dp))
            Text(
                text = when {
                    !loggedIn -> "登录后同步书架与阅读记录"
                    // Reaching this branch proves info is non-null, so getVipDescription is called
                    // on it directly.
                    info?.isVip() == true -> info.getVipDescription()
                    else -> "开通会员，畅读全部作品"
                },
                color = if (info?.isVip() == true) MineAccent else Color(0xFF999999),
                fontSize = 12.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/**
 * Lays items out four per row. A short last row is padded with weighted spacers so its cells keep
 * the same width as cells in full rows.
 */
@Composable
private fun MineKingKongGrid(items: List<MineKingKongItem>, unreadCount: Long, onClick: (ItemAction) -> Unit) {
    Column(
        modifier = Modifier
            .padding(12.dp)
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(Color.White)
            .padding(vertical = 8.dp),
    ) {
        // Six items give two rows, one of 4 and one of 2.
        items.chunked(4).forEach { row ->
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
                row.forEach { item ->
                    MineKingKongCell(
                        item = item,
                        badge = if (item.action == ItemAction.Messages) unreadCount else 0L,
                        modifier = Modifier.weight(1f),
                        onClick = { onClick(item.action) },
                    )
                }
                // For the 2-item row this adds 2 spacers, so each cell stays a quarter of the
                // width.
                repeat(4 - row.size) { Spacer(Modifier.weight(1f)) }
            }
        }
    }
}

/**
 * Shows one entry as a tinted icon above its title. The whole cell is clickable, and a count badge
 * can sit at the icon's corner.
 */
@Composable
private fun MineKingKongCell(item: MineKingKongItem, badge: Long, modifier: Modifier, onClick: () -> Unit) {
    Column(
        modifier = modifier.clickable(onClick = onClick).padding(vertical = 10.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box {
            Image(
                painter = painterResource(item.iconRes),
                contentDescription = item.title,
                modifier = Modifier.size(28.dp),
                colorFilter = ColorFilter.tint(MineAccent),
            )
            // More than 99 unread shows "99+".
            if (badge > 0) {
                // Shown only for a positive count, and pushed 10 dp right and 4 dp up past the
                // icon's top-right corner.
                Text(
                    text = if (badge > 99) "99+" else badge.toString(),
                    color = Color.White,
                    fontSize = 9.sp,
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .offset(x = 10.dp, y = (-4).dp)
                        .clip(RoundedCornerShape(8.dp))
                        .background(Color(0xFFFF3B30))
                        .padding(horizontal = 4.dp),
                )
            }
        }
        Spacer(Modifier.height(6.dp))
        // The title is kept to a single line to fit a quarter-width cell.
        Text(item.title, color = Color(0xFF333333), fontSize = 12.sp, maxLines = 1)
    }
}
