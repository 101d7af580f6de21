/*
 * Renders a screen that lists the sensitive runtime permissions this package declares, shows
 * whether each is granted, and sends taps toward a system settings page. The declared set comes
 * from the package manager and buildList turns it into rows. Each row's grant state is checked
 * during composition. An activity lifecycle observer bumps resumeTick on every resume, and that
 * counter keys both the manifest read and the row block, so returning from system settings
 * refreshes the labels.
 */
package app.drama.ui

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.ComponentActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.navigation.NavController
import app.common.ActivityResolver
import app.common.PermissionUtils
import app.common.Toaster
import app.store.NotificationPermission
import app.ui.components.SystemBarColors
import app.ui.components.TitleBarContent
import com.fendetra.view.R

/**
 * Page palette: pageBgColor fills behind the list, listBgColor backs the title bar and the rows,
 * and topColor styles each row's trailing action label.
 */
private val pageBgColor = Color(0xFFF5F5F5)
private val listBgColor = Color.White
private val titleColor = Color(0xFF333333)
private val descColor = Color(0xFF666666)
private val topColor = Color(0xFF999999)
private val dividerColor = Color(0xFFECECEC)

@Composable
fun PermissionSettingsPage(navController: NavController) {
    SystemBarColors(statusBarColor = Color.White, lightStatusIcons = true)
    val context = LocalContext.current
    val appName = remember { context.getString(R.string.b) }
    // The ON_RESUME observer below increments this counter, and its only job is to invalidate the
    // remember and key blocks that read it.
    var resumeTick by remember { mutableIntStateOf(0) }
    // The effect is keyed on context, so a new context disposes the old observer before a fresh
    // one is added. When no ComponentActivity resolves, nothing is registered and the tick stays
    // at 0.
    DisposableEffect(context) {
        val activity = ActivityResolver.findActivity(context) as? ComponentActivity
            ?: return@DisposableEffect EmptyDisposable()
        // 每次回到前台时刷新权限状态
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                resumeTick++
            }
        }
        // Lifecycle replays events up to the current state on addObserver, so an activity that is
        // already resumed bumps the tick once right away.
        activity.lifecycle.addObserver(observer)
        ActivityObserverDisposable(activity, observer)
    }
    // The manifest set is re-read on each resume, and the rows are rebuilt only when appName or
    // this set changes.
    val manifestPermissions = remember(resumeTick) { context.requestedPermissions() }
    val items = remember(appName, manifestPermissions) { buildList(appName, manifestPermissions) }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(pageBgColor)
            .statusBarsPadding()
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(listBgColor)
        ) {
            TitleBarContent(
                title = "系统权限设置",
                leftIconPainter = painterResource(R.mipmap.A),
                onBackClick = { navController.popBackStack() },
                showDivider = true
            )
        }
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(top = 8.dp)
                .verticalScroll(rememberScrollState())
        ) {
            // On API 33 and above, an empty declared set gives no rows and this message shows.
            // Below API 33, buildList always adds a notification row, so the list is never empty
            // there.
            if (items.isEmpty()) {
                Text(
                    text = "当前安装包未声明需说明的运行时敏感权限。",
                    modifier = Modifier.padding(24.dp),
                    fontSize = 14.sp,
                    color = descColor
                )
            } else {
                // Reading resumeTick here restarts the block after every resume, so each row's
                // grant state is checked again once the user comes back from system settings.
                key(resumeTick) {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(listBgColor)
                    ) {
                        items.forEachIndexed { index, row ->
                            val granted = if (row.runtimePermission != null && row.runtimePermission != Manifest.permission.POST_NOTIFICATIONS) {
                                context.isGranted(row.runtimePermission)
                            } else {
                                NotificationPermission.canNotify(context)
                            }
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clickable { openSystemPageForRow(context, row) }
                                    .padding(horizontal = 16.dp, vertical = 16.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Column(
                                    modifier = Modifier
                                        .weight(1f)
                                        .padding(end = 12.dp)
                                ) {
                                    Text(
                                        text = row.title,
                                        fontSize = 16.sp,
                                        fontWeight = FontWeight.SemiBold,
                                        color = titleColor
                                    )
                                    Text(
                                        text = row.description,
                                        modifier = Modifier.padding(top = 6.dp),
                                        fontSize = 14.sp,
                                        color = descColor
                                    )
                                }
                                Text(
                                    text = if (granted) "去管理 >" else "去开启 >",
                                    fontSize = 14.sp,
                                    color = topColor
                                )
                            }
                            // Dividers appear only between rows, so one row gets none and three
                            // rows get two.
                            if (index < items.lastIndex) {
                                HorizontalDivider(
                                    modifier = Modifier.fillMaxWidth(),
                                    thickness = 1.dp,
                                    color = dividerColor
                                )
                            }
                        }
                    }
                }
            }
            Spacer(Modifier.height(24.dp))
        }
    }
}

/**
 * runtimePermission is null only for the notification row added below API 33, where
 * POST_NOTIFICATIONS does not exist.
 */
private data class PermissionSettingsRow(
    val runtimePermission: String?,
    val title: String,
    val description: String
)

/**
 * granted receives the manifest-declared set, so rows depend on what the package requests, not on
 * grant state. For example, a manifest declaring READ_PHONE_STATE and ACCESS_COARSE_LOCATION
 * yields two rows on API 33+ and three below it, where a null-permission notification row is
 * appended.
 */
private fun buildList(appName: String, granted: Set<String>): List<PermissionSettingsRow> {
    val out = mutableListOf<PermissionSettingsRow>()
    if (granted.contains(Manifest.permission.READ_PHONE_STATE)) {
        out += PermissionSettingsRow(
            runtimePermission = Manifest.permission.READ_PHONE_STATE,
            title = "允许《$appName》读取手机状态",
            description = "为了您的账号安全，需要读取您的电话状态"
        )
    }
    /**
     * There is at most one location row: fine wins when both are declared, and coarse is used only
     * when fine is absent.
     */
    val location = when {
        granted.contains(Manifest.permission.ACCESS_FINE_LOCATION) -> Manifest.permission.ACCESS_FINE_LOCATION
        granted.contains(Manifest.permission.ACCESS_COARSE_LOCATION) -> Manifest.permission.ACCESS_COARSE_LOCATION
        else -> null
    }
    if (location != null) {
        out += PermissionSettingsRow(
            runtimePermission = location,
            title = "允许《$appName》访问地理位置",
            description = "为您提供更适合您的内容"
        )
    }
    /**
     * If POST_NOTIFICATIONS is not declared, a notification row still appears below API 33 with a
     * null permission. On API 33+ the row is omitted.
     */
    if (granted.contains(Manifest.permission.POST_NOTIFICATIONS)) {
        out += PermissionSettingsRow(
            runtimePermission = Manifest.permission.POST_NOTIFICATIONS,
            title = "允许《$appName》发送通知",
            description = "接收推送消息、活动提醒等内容"
        )
    } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
        out += PermissionSettingsRow(
            runtimePermission = null,
            title = "允许《$appName》发送通知",
            description = "接收推送消息、活动提醒等内容"
        )
    }
    return out
}

/**
 * Only PERMISSION_GRANTED counts, so a denied permission reads as not granted.
 */
private fun Context.isGranted(permission: String): Boolean =
    ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED

/**
 * Returns an empty set when the package info lists no requested permissions or the lookup throws.
 * That leaves only the pre-API-33 notification row, if any.
 */
private fun Context.requestedPermissions(): Set<String> {
    return try {
        // The two-argument getPackageInfo overload is deprecated from API 33.
        @Suppress("DEPRECATION")
        val info = packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS)
        info.requestedPermissions?.toSet() ?: emptySet()
    } catch (e: Exception) {
        emptySet()
    }
}

private fun openSystemPageForRow(context: Context, row: PermissionSettingsRow) {
    // Both notification cases, null and POST_NOTIFICATIONS, go to the notification settings
    // helper. Every other permission goes to the app permission settings helper.
    val ok = when (row.runtimePermission) {
        null -> PermissionUtils.canOpenNotificationSettings(context)
        Manifest.permission.POST_NOTIFICATIONS -> PermissionUtils.canOpenNotificationSettings(context)
        else -> PermissionUtils.canOpenAppPermissionSettings(context)
    }
    // A false result from either helper is reported with a toast, and a true result needs no
    // further work here.
    if (!ok) {
        Toaster.show(context, "无法打开系统设置")
    }
}
