/*
 * Shows the account and security screen: the account ID, the phone number, QQ and WeChat binding
 * rows, and an entry to account deletion. Profile data starts from ProfileStore's cache and is
 * force-refreshed each time this route becomes the current back-stack destination. Bind actions
 * first pass through the platform's login SDK, then send the returned token or code to TypeStore.
 * Unbind actions go through a confirmation dialog first. Each bind or unbind merges the returned
 * status into the local profile, reloads the profile, and shows a toast. All four network
 * operations share the qqLoading flag, which drives a single loading dialog.
 */
package app.drama.ui

import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import androidx.navigation.compose.currentBackStackEntryAsState
import api.ApiCalls
import app.account.ProfileStore
import app.account.TypeStore
import app.common.maskPhone
import app.common.Toaster
import app.deeplink.DeepLinkRouter
import app.navigation.AppRoutes
import app.payment.alipay.BidInitializer
import app.payment.alipay.QqConnectManager
import app.profile.ProfileRepository
import app.ui.components.SystemBarColors
import app.ui.components.TitleBarContent
import app.ui.dialog.EndActionsAlertDialog
import app.ui.dialog.showLoadingDialog
import com.fendetra.view.R
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

/**
 * Page palette: a grey page background behind white card sections, dark titles, grey secondary
 * text and light row dividers.
 */
private val pageBackgroundColor = Color(0xFFF5F5F5)

private val whiteColor = Color.White

private val textColor = Color(0xFF333333)

private val subtextColor = Color(0xFF999999)

private val dividerColor = Color(0xFFECECEC)

@Composable
fun AccountSecurityPage(
    navController: NavController,
) {
    // The status bar is painted white to match the white title bar section directly below it.
    SystemBarColors(
        statusBarColor = Color.White,
        lightStatusIcons = true,
    )

    val context = LocalContext.current
    val activity = LocalActivity.current
    val scope = rememberCoroutineScope()
    val backStackEntry by navController.currentBackStackEntryAsState()

    // Seeded from the cache so the first frame already shows the last known profile before any
    // network result arrives.
    var userInfo by remember { mutableStateOf(ProfileStore.getCachedInfo()) }
    // Shared busy flag for the QQ bind, WeChat bind, QQ unbind and WeChat unbind coroutines; it is
    // reset in each one's finally block.
    var qqLoading by remember { mutableStateOf(false) }
    var showQqDialog by remember { mutableStateOf(false) }
    var showWxDialog by remember { mutableStateOf(false) }

    // Forces a network reload and replaces userInfo with the result; exceptions are not caught
    // here, so every caller wraps it in its own try/catch.
    suspend fun refreshUserInfo() {
        userInfo = ProfileStore.loadInfo(context, forceRefresh = true)
    }

    val currentRoute = backStackEntry?.destination?.route

    // Keyed on the current route, so the effect reruns whenever navigation changes the top
    // destination, for example when returning from the phone or deletion screens. It does real
    // work only when that destination is this page's route.
    LaunchedEffect(currentRoute) {
        if (backStackEntry?.destination?.route != "account_security") return@LaunchedEffect
        // The cache is re-read before the network call, so changes another screen already wrote to
        // the cache appear immediately, even if the refresh then fails.
        userInfo = ProfileStore.getCachedInfo()
        try {
            refreshUserInfo()
        } catch (e: CancellationException) {
            throw e
        } catch (error: Exception) {
            // Keep the cached info when refreshing fails.
        }
    }

    // A blank or whitespace-only userId, or a missing profile, falls back to the repository's
    // display ID. For example, a userId of "  " trims to "", fails takeIf, and takes the fallback.
    val accountId = userInfo?.userId?.trim()?.takeIf { it.isNotEmpty() }
        ?: ProfileRepository.getOrCreateDisplayId(context)

    // Null when there is no usable mobile value, which makes the phone row show its bind prompt
    // instead of a number.
    val maskedPhone = userInfo?.mobile?.trim()?.takeIf { it.isNotEmpty() }?.maskPhone()

    // Comparing to true turns a missing profile into false, so all three flags default to the
    // unbound state.
    val hasPhone = userInfo?.hasMobile() == true
    val qqBound = userInfo?.isQqBound() == true
    val wxBound = userInfo?.isWechatBound() == true

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(pageBackgroundColor)
            .statusBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(whiteColor),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            TitleBarContent(
                title = "账号与安全",
                leftIconPainter = painterResource(R.mipmap.A),
                onBackClick = { navController.popBackStack() },
            )
        }

        // Only this lower part scrolls; the title bar above stays fixed.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(top = 8.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(whiteColor),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                AccountIdRow(accountId = accountId)

                HorizontalDivider(
                    modifier = Modifier.fillMaxWidth(),
                    thickness = 1.dp,
                    color = dividerColor,
                )

                // The hasPhone flag, not maskedPhone, decides the destination. A profile with a
                // phone goes to the verify route with "change_phone", and one without goes to the
                // bind route with "bind".
                AccountSecurityNavRow(
                    title = "手机号",
                    value = maskedPhone ?: "绑定手机号",
                    onClick = {
                        if (hasPhone) {
                            navController.navigate(AppRoutes.verifyPhonePath("change_phone")) {
                                // launchSingleTop stops a quick double tap from stacking two
                                // copies of the same destination.
                                launchSingleTop = true
                            }
                        } else {
                            navController.navigate(AppRoutes.phoneBindChangePath("bind")) {
                                launchSingleTop = true
                            }
                        }
                    },
                )

                HorizontalDivider(
                    modifier = Modifier.fillMaxWidth(),
                    thickness = 1.dp,
                    color = dividerColor,
                )

                AccountSecurityThirdPartyRow(
                    title = "QQ",
                    bound = qqBound,
                    onBind = {
                        when {
                            // The checks run in order: a missing Activity is checked first because
                            // the SDK login needs one, then whether the client is installed, and
                            // only then is the login started.
                            activity == null -> Toaster.show(context, "无法拉起 QQ，请稍后重试")
                            !DeepLinkRouter.isQqInstalled(context) -> Toaster.show(context, "请先安装 QQ 客户端")
                            else -> {
                                QqConnectManager.login(
                                    activity = activity,
                                    uiScope = scope,
                                    appCtx = context.applicationContext,
                                ) { accessToken ->
                                    scope.launch {
                                        qqLoading = true
                                        try {
                                            val newStatus = TypeStore.deleteByPath(accessToken)
                                            // The returned status is applied at once so the row
                                            // flips before the reload completes. If userInfo is
                                            // null, it stays null, and only the refresh can fill
                                            // it.
                                            userInfo = userInfo?.applyBindStatus(newStatus) ?: userInfo
                                            refreshUserInfo()
                                            Toaster.show(context, "绑定成功")
                                        } catch (e: CancellationException) {
                                            throw e
                                        } catch (error: Exception) {
                                            // ApiCalls.errorMessage derives the toast text from
                                            // the exception, with the given text as the fallback.
                                            Toaster.show(context, ApiCalls.errorMessage(error, "绑定失败"))
                                        } finally {
                                            qqLoading = false
                                        }
                                    }
                                }
                            }
                        }
                    },
                    onUnbind = {
                        showQqDialog = true
                    },
                )

                HorizontalDivider(
                    modifier = Modifier.fillMaxWidth(),
                    thickness = 1.dp,
                    color = dividerColor,
                )

                AccountSecurityThirdPartyRow(
                    title = "微信",
                    bound = wxBound,
                    onBind = {
                        when {
                            activity == null -> Toaster.show(context, "无法拉起微信，请稍后重试")
                            !DeepLinkRouter.isWeChatInstalled(context) -> Toaster.show(context, "请先安装微信客户端")
                            else -> {
                                // Same flow as the QQ row, but the WeChat SDK yields a code
                                // instead of an access token, and that code goes to
                                // TypeStore.deleteByKey.
                                BidInitializer.loginWeChat(activity) { code ->
                                    scope.launch {
                                        qqLoading = true
                                        try {
                                            val newStatus = TypeStore.deleteByKey(code)
                                            userInfo = userInfo?.applyBindStatus(newStatus) ?: userInfo
                                            refreshUserInfo()
                                            Toaster.show(context, "绑定成功")
                                        } catch (e: CancellationException) {
                                            throw e
                                        } catch (error: Exception) {
                                            Toaster.show(context, ApiCalls.errorMessage(error, "绑定失败"))
                                        } finally {
                                            qqLoading = false
                                        }
                                    }
                                }
                            }
                        }
                    },
                    onUnbind = {
                        showWxDialog = true
                    },
                )
            }

            Spacer(modifier = Modifier.height(8.dp))

            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(whiteColor),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // An empty value makes AccountSecurityNavRow show a spacer instead of a value
                // text, so only the title and the arrow image appear.
                AccountSecurityNavRow(
                    title = "注销账号",
                    value = "",
                    onClick = {
                        navController.navigate("account_deletion") {
                            launchSingleTop = true
                        }
                    },
                )
            }

            Spacer(modifier = Modifier.height(24.dp))
        }
    }

    // Called on every recomposition. Visibility follows qqLoading, so the dialog appears for
    // whichever of the four operations is running.
    showLoadingDialog(isVisible = qqLoading)

    // The dialog only opens when the QQ row is tapped while bound. Cancel, the confirm button, or
    // dismissing outside all clear the flag.
    if (showQqDialog) {
        EndActionsAlertDialog(
            title = "确定解除绑定？",
            leftButtonText = "取消",
            rightButtonText = "确定",
            onDismissRequest = { showQqDialog = false },
            onLeftButtonClick = { showQqDialog = false },
            onRightButtonClick = {
                showQqDialog = false
                scope.launch {
                    qqLoading = true
                    try {
                        // The status returned by TypeStore.clearAll is merged the same way as a
                        // bind result, and a forced refresh follows.
                        val newStatus = TypeStore.clearAll()
                        userInfo = userInfo?.applyBindStatus(newStatus) ?: userInfo
                        refreshUserInfo()
                        Toaster.show(context, "已解绑")
                    } catch (e: CancellationException) {
                        throw e
                    } catch (error: Exception) {
                        Toaster.show(context, ApiCalls.errorMessage(error, "解绑失败"))
                    } finally {
                        qqLoading = false
                    }
                }
            },
        )
    }

    if (showWxDialog) {
        EndActionsAlertDialog(
            title = "确定解除绑定？",
            leftButtonText = "取消",
            rightButtonText = "确定",
            onDismissRequest = { showWxDialog = false },
            onLeftButtonClick = { showWxDialog = false },
            onRightButtonClick = {
                showWxDialog = false
                scope.launch {
                    qqLoading = true
                    try {
                        // The WeChat row uses TypeStore.clearAllFiles here, and the rest of the
                        // flow matches the QQ unbind above.
                        val newStatus = TypeStore.clearAllFiles()
                        userInfo = userInfo?.applyBindStatus(newStatus) ?: userInfo
                        refreshUserInfo()
                        Toaster.show(context, "已解绑")
                    } catch (e: CancellationException) {
                        throw e
                    } catch (error: Exception) {
                        Toaster.show(context, ApiCalls.errorMessage(error, "解绑失败"))
                    } finally {
                        qqLoading = false
                    }
                }
            },
        )
    }
}

/**
 * A value that already contains '*' is treated as masked by the server and returned trimmed. Any
 * other value goes to the shared maskPhone(String) helper. For example, " 138****0000 " comes back
 * as "138****0000" without being masked again.
 */
private fun String.maskPhone(): String {
    val trimmed = trim()
    return if (trimmed.contains('*')) trimmed else maskPhone(trimmed)
}

/**
 * A read-only row: the label is on the left and the ID is right-aligned in the remaining width.
 * The ID text has no maxLines, so a long ID wraps instead of being cut.
 */
@Composable
private fun AccountIdRow(accountId: String) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        Text(
            text = "账号ID",
            color = textColor,
            fontSize = 16.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        Text(
            text = accountId,
            modifier = Modifier
                .weight(1f)
                .padding(start = 12.dp),
            color = subtextColor,
            fontSize = 14.sp,
            textAlign = TextAlign.End,
        )
    }
}

/**
 * A tappable row with a title, an optional right-aligned value, and a trailing image. The whole
 * row, padding included, is the click target, because clickable comes before padding.
 */
@Composable
private fun AccountSecurityNavRow(
    title: String,
    value: String,
    onClick: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        Text(
            text = title,
            color = textColor,
            fontSize = 16.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // With an empty value, the weighted Spacer takes the free width, so the image still sits
        // at the right edge.
        if (value.isNotEmpty()) {
            Text(
                text = value,
                modifier = Modifier
                    .weight(1f)
                    .padding(start = 12.dp, end = 10.dp),
                color = subtextColor,
                fontSize = 14.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                textAlign = TextAlign.End,
            )
        } else {
            Spacer(modifier = Modifier.weight(1f))
        }
        Image(
            painter = painterResource(R.mipmap.C),
            contentDescription = null,
            modifier = Modifier.size(16.dp),
        )
    }
}

/**
 * Both the handler and the label are chosen from bound at composition time. A bound row shows "解绑"
 * and calls onUnbind; an unbound row shows "未绑定" and calls onBind. The row recomposes with the
 * other handler once the profile's bound status changes.
 */
@Composable
private fun AccountSecurityThirdPartyRow(
    title: String,
    bound: Boolean,
    onBind: () -> Unit,
    onUnbind: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = if (bound) onUnbind else onBind)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        Text(
            text = title,
            color = textColor,
            fontSize = 16.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        Text(
            text = if (bound) "解绑" else "未绑定",
            modifier = Modifier
                .weight(1f)
                .padding(start = 12.dp, end = 10.dp),
            color = subtextColor,
            fontSize = 14.sp,
            maxLines = 1,
            textAlign = TextAlign.End,
        )
        Image(
            painter = painterResource(R.mipmap.C),
            contentDescription = null,
            modifier = Modifier.size(16.dp),
        )
    }
}
