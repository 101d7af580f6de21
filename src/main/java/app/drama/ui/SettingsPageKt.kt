/*
 * Renders the settings screen in Jetpack Compose and handles its side tasks: sizing and clearing
 * the app's cache directories, checking for a newer version, logging out, and routing each row to
 * its destination. SettingsPage keeps all screen state in remembered Compose state and launches
 * background work on its own coroutine scope. Results come back by writing that state, which
 * recomposes the subtitles and dialogs. The private row composables only draw and report clicks.
 * The top-level helpers do file I/O and navigation, and several navigation helpers send the user
 * to the login route when no session is active.
 */
package app.drama.ui

import android.content.Context

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

import app.ui.components.LocalDarkModeOverlayEnabled
import app.ui.components.rememberSettingsPushNotificationController
import app.ui.components.SettingsPushNotificationController
import app.ui.components.SystemBarColors
import app.ui.components.TitleBarContent

import app.ui.dialog.AppVersionUpdateDialog
import app.ui.dialog.showLoadingDialog
import app.ui.dialog.ShowTwoButtonDialog

import app.account.ProfileRefresher
import app.account.UserSession

import app.agreement.AgreementLinks

import app.analytics.UmengInitializer

import app.common.Toaster

import app.navigation.AppRoutes
import app.navigation.navigateToAgreement
import app.navigation.navigateToAgreementCode

import app.store.NotificationStatus
import app.store.PrefsStore

import app.update.AppVersionConfigDto
import app.update.VersionFetcher
import app.update.openMarketOrDownload

import com.fendetra.view.R

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Shared palette for the page, the white group cards, row titles, subtitles, the logout label and
 * the dividers between rows.
 */
private val pageBackground = Color(0xFFF5F5F5)
private val cardBackground = Color.White
private val primaryTextColor = Color(0xFF333333)
private val secondaryTextColor = Color(0xFF666666)
private val logoutTextColor = Color(0xFF999999)
private val dividerColor = Color(0xFFECECEC)

/**
 * Entry composable for the settings route, which reads and writes the dark-mode state held in
 * LocalDarkModeOverlayEnabled and uses navController for all navigation.
 */
@Composable
fun SettingsPage(navController: NavController) {
    SystemBarColors(Color.White, true)
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val prefs = remember { PrefsStore.getInstance(context) }
    val darkModeOverlayState = LocalDarkModeOverlayEnabled.current
    val pushController = rememberSettingsPushNotificationController()
    // Shows a dash until the first background size calculation finishes and replaces it.
    var cacheSizeText by remember { mutableStateOf("—") }
    var showClearCacheDialog by remember { mutableStateOf(false) }
    var showLogoutDialog by remember { mutableStateOf(false) }
    var logoutInProgress by remember { mutableStateOf(false) }
    // Despite its name, this flag tracks the version check: it drives the loading dialog and
    // blocks a second check while one is running.
    var isCacheSizeLoading by remember { mutableStateOf(false) }
    var updateInfo by remember { mutableStateOf<AppVersionConfigDto?>(null) }
    var showUpdateDialog by remember { mutableStateOf(false) }
    // Read on every recomposition rather than remembered. Both the subtitle of the minor-mode row
    // and its navigation branch depend on this value.
    val notificationEnabled = NotificationStatus.isEnabled(context)
    val versionNotificationText = if (notificationEnabled) "已开启" else "未开启"
    // Remembered so the package manager is queried only once per entry into the composition.
    val versionName = remember { getAppVersionName(context) }
    val channelName = remember { UmengInitializer.getChannel(context) }
    val manifestChannelName = remember { UmengInitializer.getManifestChannel(context) }

    // Runs once when the page enters composition. The work is launched on the remembered scope,
    // not the effect's own scope, so it is not cancelled when the effect restarts.
    LaunchedEffect(Unit) {
        calculateCacheSize(scope = scope, context = context, setCacheSizeText = { cacheSizeText = it })
    }

    // The outer Box lets the invisible long-press area be pinned to the bottom-left corner above
    // the scrolling content.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart,
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(pageBackground)
                .statusBarsPadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(cardBackground),
            ) {
                TitleBarContent(
                    title = "设置",
                    leftIconPainter = painterResource(R.mipmap.ic_back),
                    onBackClick = { navigateBack(navController) },
                    showDivider = true,
                )
            }

            // Only this inner column scrolls, so the title bar above it stays fixed.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(top = 8.dp)
                    .then(Modifier.verticalScroll(rememberScrollState())),
            ) {
                SettingsGroupCard {
                    SettingsNavRow(
                        title = "个人资料",
                        onClick = { navigatePersonalProfile(context, navController) },
                    )
                    SettingsDivider()
                    SettingsNavRow(
                        title = "账号与安全",
                        onClick = { navigateAccountSecurity(context, navController) },
                    )
                }

                Spacer(modifier = Modifier.height(8.dp))

                SettingsGroupCard {
                    // The row passes the negated state, but invokeToggleCallback ignores it and
                    // leaves the decision to the controller's own row-click handling.
                    SettingsPushRow(
                        enabled = pushController.enabled,
                        onToggle = { invokeToggleCallback(pushController) },
                    )

                    SettingsDivider()

                    // Unlike the push row, this toggle uses the boolean it receives and writes it
                    // straight into the shared overlay state and preferences.
                    SettingsPushRow(
                        title = "暗夜模式",
                        enabled = darkModeOverlayState.value,
                        onToggle = { enabled ->
                            setDarkModeEnabled(darkModeOverlayState, prefs, enabled)
                        },
                    )

                    SettingsDivider()

                    SettingsNavRow(
                        title = "清理缓存",
                        subtitle = cacheSizeText,
                        onClick = { showClearCacheDialog = true },
                    )

                    SettingsDivider()

                    // Labelled as minor mode but fed from the notification status. The subtitle
                    // text and the route chosen in navigateMinorModeOrLogin both follow that same
                    // boolean.
                    SettingsNavRow(
                        title = "未成年人模式",
                        subtitle = versionNotificationText,
                        onClick = {
                            navigateMinorModeOrLogin(notificationEnabled, navController, context)
                        },
                    )

                    SettingsDivider()

                    SettingsNavRow(
                        title = "版本信息",
                        subtitle = "当前版本 $versionName",
                        onClick = {
                            if (isCacheSizeLoading) return@SettingsNavRow
                            isCacheSizeLoading = true
                            scope.launch {
                                // A null config does nothing visible. A non-null config either
                                // opens the update dialog or shows an "up to date" toast. Any
                                // exception is swallowed, and finally clears the flag so the
                                // loading dialog always closes.
                                try {
                                    val config = VersionFetcher.fetchLatestVersion()
                                    // updateInfo is set before showUpdateDialog, because the
                                    // dialog below renders only when both are present.
                                    if (config != null && config.isNeedUpdate) {
                                        updateInfo = config
                                        showUpdateDialog = true
                                    } else if (config != null) {
                                        Toaster.show(context, "已是最新版本")
                                    }
                                } catch (_: Throwable) {
                                    // 忽略
                                } finally {
                                    isCacheSizeLoading = false
                                }
                            }
                        },
                    )
                }

                Spacer(modifier = Modifier.height(8.dp))

                SettingsGroupCard {
                    SettingsNavRow(title = "隐私政策", onClick = { navigatePrivacyPolicy(navController) })
                    SettingsDivider()
                    SettingsNavRow(title = "用户协议", onClick = { navigateUserAgreement(navController) })
                    SettingsDivider()
                    SettingsNavRow(title = "相关许可证", onClick = { navigateRelatedLicenses(navController) })
                    SettingsDivider()
                    SettingsNavRow(title = "关于我们", onClick = { navigateAboutUs(navController) })
                    SettingsDivider()
                    SettingsNavRow(title = "帮助中心", onClick = { navigateAppHelp(navController) })
                    SettingsDivider()
                    SettingsNavRow(title = "联系客服", onClick = { navigateCustomerService(navController) })
                    SettingsDivider()
                    SettingsNavRow(title = "意见反馈", onClick = { navigateFeedback(context, navController) })
                    SettingsDivider()
                    SettingsNavRow(title = "系统权限设置", onClick = { navigateSystemPermissions(navController) })
                    SettingsDivider()
                    SettingsNavRow(title = "广告设置", onClick = { navigateAdSettings(navController) })
                }

                Spacer(modifier = Modifier.height(8.dp))

                SettingsGroupCard {
                    // onLogoutClick decides whether to open the confirmation dialog or just toast
                    // that the user is not logged in.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable(onClick = { onLogoutClick(context, { showLogoutDialog = it }) })
                            .padding(vertical = 16.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            text = "退出登录",
                            color = logoutTextColor,
                            fontSize = 14.sp,
                            textAlign = TextAlign.Center,
                        )
                    }
                }

                Spacer(modifier = Modifier.height(24.dp))
            }
        }

        // Long press in the bottom-left corner shows the channel info
        Box(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .size(72.dp)
                .pointerInput(channelName) {
                    // The gesture detector is keyed on channelName, so it restarts only if that
                    // remembered value changes. Blank channel names are shown as a dash in the
                    // toast.
                    detectTapGestures(
                        onLongPress = {
                            val custom = channelName.trim()
                            val customName = custom.ifEmpty { "—" }
                            val manifestName = manifestChannelName.trim()
                            val manifestText = manifestName.ifEmpty { "—" }
                            Toaster.show(context, "当前渠道：$manifestText,自定义渠道：$customName")
                        },
                    )
                },
        )
    }

    // Confirming closes the dialog first, then deletes and re-sizes on the IO dispatcher. The
    // subtitle updates only after the second calculation posts back to Main.
    if (showClearCacheDialog) {
        ShowTwoButtonDialog(
            message = "确定要清理缓存吗？",
            leftButtonText = "取消",
            rightButtonText = "确定",
            onLeftButtonClick = { showClearCacheDialog = false },
            onDismissRequest = { showClearCacheDialog = false },
            onRightButtonClick = {
                showClearCacheDialog = false
                scope.launch(Dispatchers.IO) {
                    clearAppCache(context)
                    // This starts another coroutine on the page scope, so the new size is measured
                    // after the deletion above has finished.
                    calculateCacheSize(scope = scope, context = context, setCacheSizeText = { cacheSizeText = it })
                }
            },
        )
    }

    // While logoutInProgress is true, cancel and outside-dismiss are ignored, which keeps the
    // dialog open until the logout coroutine finishes.
    if (showLogoutDialog) {
        ShowTwoButtonDialog(
            message = "确定退出登录？",
            leftButtonText = "取消",
            rightButtonText = "确定",
            onLeftButtonClick = {
                if (!logoutInProgress) {
                    showLogoutDialog = false
                }
            },
            onDismissRequest = {
                if (!logoutInProgress) {
                    showLogoutDialog = false
                }
            },
            onRightButtonClick = {
                if (logoutInProgress) return@ShowTwoButtonDialog
                logoutInProgress = true
                scope.launch {
                    try {
                        ProfileRefresher.logoutAndClearSession(context)
                    } catch (_: Throwable) {
                    } finally {
                        // The finally block ends the local session and navigates even when the
                        // remote logout call throws, so the user always ends up logged out
                        // locally.
                        logoutInProgress = false
                        UserSession.logout(context)

                        Toaster.show(context, "已退出登录")
                        // Popping up to HOME inclusively removes the home screen and the settings
                        // page from the back stack, so Back from login does not return here.
                        navController.navigate(AppRoutes.loginPath()) {
                            popUpTo(AppRoutes.HOME) { inclusive = true }
                            launchSingleTop = true
                        }
                        showLogoutDialog = false
                    }
                }
            },
        )
    }

    // This dialog is tied to the version-check flag, not to cache sizing, despite the flag's name.
    showLoadingDialog(
        isVisible = isCacheSizeLoading,
        message = "检查更新中…",
    )

    // Copied to a local val so the smart cast to non-null holds inside the lambdas below.
    val currentUpdateInfo = updateInfo
    if (showUpdateDialog && currentUpdateInfo != null) {
        AppVersionUpdateDialog(
            config = currentUpdateInfo,
            onDismiss = {
                if (! currentUpdateInfo.isForceUpdate) {
                    showUpdateDialog = false
                    updateInfo = null
                }
            },
            onUpdate = {
                openMarketOrDownload(context, currentUpdateInfo.trimmedDownloadUrl)
            },
        )
    }
}

/**
 * Gives each group of rows a full-width white background. The gaps between groups come from the
 * caller's Spacers.
 */
@Composable
private fun SettingsGroupCard(content: @Composable ColumnScope.() -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(cardBackground),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        content = content,
    )
}

/**
 * A full-width clickable row with the title taking the remaining width, then an optional subtitle,
 * then a trailing arrow icon.
 */
@Composable
private fun SettingsNavRow(
    title: String,
    subtitle: String? = null,
    onClick: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = title,
            modifier = Modifier.weight(1f),
            color = primaryTextColor,
            fontSize = 16.sp,
        )
        // Both a null subtitle and an empty subtitle skip the secondary text, leaving just the
        // title and the arrow.
        subtitle?.takeIf { it.isNotEmpty() }?.let {
            Text(
                text = it,
                modifier = Modifier.padding(end = 6.dp),
                color = secondaryTextColor,
                fontSize = 14.sp,
            )
        }
        Image(
            painter = painterResource(R.mipmap.ic_arrow_right),
            contentDescription = null,
            modifier = Modifier.size(16.dp),
        )
    }
}

/**
 * A row that shows a switch icon for the given state. The switch is only an image, so the whole
 * row is the tap target.
 */
@Composable
private fun SettingsPushRow(
    title: String = "推送功能",
    enabled: Boolean,
    onToggle: (Boolean) -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onToggle(!enabled) }
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = title,
            modifier = Modifier.weight(1f),
            color = primaryTextColor,
            fontSize = 16.sp,
        )
        Image(
            painter = painterResource(if (enabled) R.mipmap.ic_switch_on else R.mipmap.ic_switch_off),
            contentDescription = title + if (enabled) "已开启" else "已关闭",
            modifier = Modifier
                .width(44.dp)
                .height(25.dp),
        )
    }
}

@Composable
private fun SettingsDivider() {
    HorizontalDivider(
        modifier = Modifier.fillMaxWidth(),
        thickness = 1.dp,
        color = dividerColor,
    )
}

/**
 * Opens the confirmation only for logged-in users. Otherwise it shows a toast and leaves the
 * dialog hidden.
 */
private fun onLogoutClick(context: Context, setShowLogoutDialog: (Boolean) -> Unit) {
    if (!UserSession.isLoggedIn(context)) {
        Toaster.show(context, "请先登录")
    } else {
        setShowLogoutDialog(true)
    }
}

/**
 * Measures the cache directories on the IO dispatcher and switches to Main before handing the
 * formatted text to the callback, because that callback writes Compose state.
 */
internal fun calculateCacheSize(
    scope: CoroutineScope,
    context: Context,
    setCacheSizeText: (String) -> Unit,
) {
    scope.launch(Dispatchers.IO) {
        val size = computeCacheSizeBytes(context)
        val text = formatByteSize(size)
        withContext(Dispatchers.Main) {
            setCacheSizeText(text)
        }
    }
}

/**
 * Clears the internal, external and code cache directories in that order. The first exception
 * stops the remaining deletions and is ignored.
 */
internal fun clearAppCache(context: Context) {
    try {
        deleteRecursively(context.cacheDir)
        // externalCacheDir can be null when external storage is unavailable, so it is skipped in
        // that case.
        context.externalCacheDir?.let { deleteRecursively(it) }
        context.codeCacheDir?.let { deleteRecursively(it) }
    } catch (_: Exception) {
        // 忽略
    }
}

/**
 * Sums the same three directories that clearAppCache empties, so the figure shown matches what the
 * clear action removes.
 */
private fun computeCacheSizeBytes(context: Context): Long {
    var total = 0L
    total += sizeOfFileTree(context.cacheDir)
    context.externalCacheDir?.let { total += sizeOfFileTree(it) }
    context.codeCacheDir?.let { total += sizeOfFileTree(it) }
    return total
}

/**
 * Returns 0 for a missing path or an unreadable directory, because listFiles returned null. It
 * recurses into subdirectories and adds plain file lengths.
 */
private fun sizeOfFileTree(file: File): Long {
    if (!file.exists()) return 0L
    if (file.isFile) return file.length()
    val children = file.listFiles() ?: return 0L
    var total = 0L
    for (child in children) {
        total += if (child.isDirectory) sizeOfFileTree(child) else child.length()
    }
    return total
}

// Deletes the contents of the directory, keeping the directory itself
private fun deleteRecursively(file: File?) {
    // Each child directory is emptied before delete is called on it, since File.delete fails on a
    // non-empty directory. The boolean results of delete are not checked.
    if (file == null || !file.exists()) return
    file.listFiles()?.forEach { child ->
        if (child.isDirectory) deleteRecursively(child)
        child.delete()
    }
}

/**
 * Uses binary units with two decimals and Locale.US, so the decimal separator is always a dot. For
 * example, 500 gives "500B" and 1536 gives 1536/1024 = 1.5, or "1.50KB". Zero or negative input
 * gives "0B".
 */
private fun formatByteSize(bytes: Long): String {
    if (bytes <= 0L) return "0B"
    val d = bytes.toDouble()
    if (d < 1024) {
        return "${bytes}B"
    }
    if (d < 1024 * 1024) {
        return String.format(java.util.Locale.US, "%.2fKB", d / 1024.0)
    }
    // At or above 1024^3 bytes the result falls through to the "G" suffix. For example, 3221225472
    // bytes gives "3.00G".
    if (d < 1024 * 1024 * 1024) {
        return String.format(java.util.Locale.US, "%.2fMB", d / (1024.0 * 1024.0))
    }
    return String.format(java.util.Locale.US, "%.2fG", d / (1024.0 * 1024.0 * 1024.0))
}

/**
 * Falls back to a dash when the version name is null or empty, or when the package lookup throws.
 */
private fun getAppVersionName(context: Context): String {
    return try {
        val pm = context.packageManager
        val pkg = context.packageName
        val info = pm.getPackageInfo(pkg, 0)
        info.versionName.orEmpty().ifEmpty { "—" }
    } catch (_: Exception) {
        "—"
    }
}

/**
 * Pops one entry off the back stack. The result, which is false when nothing can be popped, is
 * ignored.
 */
private fun navigateBack(navController: NavController) {
    navController.popBackStack()
}

private fun navigatePrivacyPolicy(navController: NavController) {
    navController.navigateToAgreement(
        agreementCode = AgreementLinks.privacyKey(),
        title = "隐私政策",
    )
}

private fun navigateUserAgreement(navController: NavController) {
    navController.navigateToAgreement(
        agreementCode = AgreementLinks.userAgreementKey(),
        title = "用户协议",
    )
}

private fun navigateRelatedLicenses(navController: NavController) {
    // launchSingleTop avoids stacking a second copy when the destination is already on top. The
    // same option is used by the other string routes below.
    navController.navigate("related_licenses") {
        launchSingleTop = true
    }
}

private fun navigateAboutUs(navController: NavController) {
    navController.navigateToAgreementCode(
        code = AgreementLinks.RouteName.ABOUT_US,
    )
}

private fun navigateAppHelp(navController: NavController) {
    navController.navigateToAgreementCode(
        code = AgreementLinks.RouteName.APP_HELP,
    )
}

/**
 * Internal rather than private, so other files in the module can open customer service through
 * this helper.
 */
internal fun navigateCustomerService(navController: NavController) {
    navController.navigateToAgreementCode(
        code = AgreementLinks.RouteName.APP_CS,
    )
}

/**
 * Feedback requires a session: a logged-out user is sent to the login route instead.
 */
private fun navigateFeedback(context: Context, navController: NavController) {
    if (!UserSession.isLoggedIn(context)) {
        navController.navigate(AppRoutes.loginPath()) {
            launchSingleTop = true
        }
    } else {
        navController.navigate("feedback") {
            launchSingleTop = true
        }
    }
}

private fun navigateSystemPermissions(navController: NavController) {
    navController.navigate("system_permission_settings") {
        launchSingleTop = true
    }
}

private fun navigateAdSettings(navController: NavController) {
    navController.navigate("ad_settings") {
        launchSingleTop = true
    }
}

private fun navigateAccountSecurity(context: Context, navController: NavController) {
    if (!UserSession.isLoggedIn(context)) {
        navController.navigate(AppRoutes.loginPath()) {
            launchSingleTop = true
        }
    } else {
        navController.navigate("account_security") {
            launchSingleTop = true
        }
    }
}

private fun navigatePersonalProfile(context: Context, navController: NavController) {
    if (!UserSession.isLoggedIn(context)) {
        navController.navigate(AppRoutes.loginPath()) {
            launchSingleTop = true
        }
    } else {
        navController.navigate("personal_profile") {
            launchSingleTop = true
        }
    }
}

/**
 * When the flag is true, it opens the password screen with the "close" argument without checking
 * login. Otherwise it requires login before showing the intro.
 */
private fun navigateMinorModeOrLogin(
    minorModeOn: Boolean,
    navController: NavController,
    context: Context,
) {
    if (minorModeOn) {
        navController.navigate(
            AppRoutes.minorModePasswordPath("close"),
        ) {
            launchSingleTop = true
        }
    } else if (!UserSession.isLoggedIn(context)) {
        navController.navigate(AppRoutes.loginPath()) {
            launchSingleTop = true
        }
    } else {
        navController.navigate("minor_mode_intro") {
            launchSingleTop = true
        }
    }
}

/**
 * Delegates to the controller, which owns the push state and decides what a row tap does.
 */
private fun invokeToggleCallback(pushController: SettingsPushNotificationController) {
    pushController.onRowClick()
}

/**
 * Updates the shared state first so the overlay reacts in the same frame, then saves the value
 * under the preference key that holds it across launches.
 */
private fun setDarkModeEnabled(
    state: MutableState<Boolean>,
    prefs: PrefsStore,
    value: Boolean,
) {
    state.value = value
    prefs.putBoolean("dark_mode_overlay_enabled", value)
}
