/*
 * Connects the system notification permission to Compose UI in two flows.
 * RequestNotificationPermissionEffect prompts automatically. It either launches the runtime
 * POST_NOTIFICATIONS request or shows a guide dialog pointing to app settings, and it records the
 * prompt through NotificationPermission. rememberSettingsPushNotificationController backs a
 * settings row. It holds the enabled flag and re-reads it after each ON_RESUME, using a counter
 * that a lifecycle observer bumps. On click it either requests the permission or opens the same
 * guide dialog. Both flows keep their state in remembered MutableState holders, which the small
 * getter and setter functions read and write.
 */
package app.ui.components

import android.content.Context
import android.os.Build
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import app.common.ActivityResolver
import app.common.PermissionUtils
import app.store.NotificationPermission
import app.ui.dialog.EndActionsAlertDialog

/**
 * Returned when no ComponentActivity is found, so DisposableEffect still gets a result that has
 * nothing to undo.
 */
private class EmptyDisposable : DisposableEffectResult {
    override fun dispose() {}
}

/**
 * Detaches the observer when the effect leaves composition or restarts, so observers do not pile
 * up on the activity.
 */
private class ActivityObserverDisposable(
    private val activity: ComponentActivity,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        activity.lifecycle.removeObserver(observer)
    }
}

fun isPermissionRationaleShown(state: MutableState<Boolean>): Boolean = state.value

fun setBoolState(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

fun getCounter(state: MutableIntState): Int = state.intValue

fun setCounter(state: MutableIntState, value: Int) {
    state.intValue = value
}

fun isNotificationEnabled(state: MutableState<Boolean>): Boolean = state.value

fun setPermissionFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

fun isDialogShown(state: MutableState<Boolean>): Boolean = state.value

fun setDialogShown(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * If the context does not resolve to a ComponentActivity, nothing is observed and tick never
 * changes, so the enabled flag is only read when the refresh effect first runs.
 */
fun observeLifecycleEffect(
    context: Context,
    tick: MutableIntState,
    disposableEffectScope: DisposableEffectScope,
): DisposableEffectResult {
    val activity = ActivityResolver.findActivity(context) as? ComponentActivity
    if (activity == null) {
        return EmptyDisposable()
    }
    val observer = LifecycleEventObserver { _, event ->
        onLifecycleEvent(counter = tick, event = event)
    }
    activity.lifecycle.addObserver(observer)
    return ActivityObserverDisposable(activity, observer)
}

/**
 * Only ON_RESUME counts. For example, returning from system settings moves the counter from 0 to
 * 1, which restarts the LaunchedEffect keyed on it.
 */
fun onLifecycleEvent(counter: MutableIntState, event: Lifecycle.Event) {
    if (event == Lifecycle.Event.ON_RESUME) {
        setCounter(counter, getCounter(counter) + 1)
    }
}

/**
 * The enabled flag is taken from canNotify rather than from the launcher's result, so it matches
 * the platform state. When notifications are still off, the dialog switches to its redirect form
 * and opens.
 */
fun onPermissionResult(
    context: Context,
    permissionEnabled: MutableState<Boolean>,
    permissionRedirectHint: MutableState<Boolean>,
    isDialogShown: MutableState<Boolean>,
    isGranted: Boolean,
) {
    setPermissionFlag(permissionEnabled, NotificationPermission.canNotify(context))
    if (!isNotificationEnabled(permissionEnabled)) {
        setBoolState(permissionRedirectHint, true)
        setDialogShown(isDialogShown, true)
    }
}

fun dismissDialog(isDialogShown: MutableState<Boolean>) {
    setDialogShown(isDialogShown, false)
}

/**
 * Cases are checked in order. If notifications are already allowed, the non-redirect dialog opens.
 * If a runtime permission is required, the system request launches. Anything else opens the
 * redirect dialog.
 */
fun onRequestPermissionClick(
    context: Context,
    permissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    permissionRedirectHint: MutableState<Boolean>,
    isDialogShown: MutableState<Boolean>,
) {
    when {
        NotificationPermission.canNotify(context) -> {
            setBoolState(permissionRedirectHint, false)
            setDialogShown(isDialogShown, true)
        }
        NotificationPermission.isRuntimePermissionRequired() ->
            permissionLauncher.launch("android.permission.POST_NOTIFICATIONS")
        else -> {
            setBoolState(permissionRedirectHint, true)
            setDialogShown(isDialogShown, true)
        }
    }
}

/**
 * 推送通知权限提示
 */
@Composable
fun PushNotificationSettingsGuideDialog(
    isDialogShown: Boolean,
    permissionRedirectHint: Boolean,
    onDismissRequest: () -> Unit,
) {
    if (!isDialogShown) return

    val context = LocalContext.current
    // Branches are checked in order: a redirect where runtime permission is required, a redirect
    // below API 29, any other redirect, and finally the non-redirect case.
    val text = when {
        permissionRedirectHint && NotificationPermission.isRuntimePermissionRequired() ->
            "请在系统设置中允许「通知」，以便接收推送消息。"
        permissionRedirectHint && Build.VERSION.SDK_INT < 29 ->
            "当前系统版本无法在应用内直接开启通知，请前往系统设置中允许通知。"
        permissionRedirectHint -> "请在系统设置中开启「通知」，以便接收推送消息。"
        else -> "关闭推送需前往系统设置中的通知管理。"
    }
    val confirmText = "去设置"
    val dismissText = if (permissionRedirectHint) "取消" else "暂不"
    EndActionsAlertDialog(
        title = text,
        rightButtonText = confirmText,
        leftButtonText = dismissText,
        onRightButtonClick = { onDialogConfirm(onDismissRequest, context) },
        onLeftButtonClick = onDismissRequest,
        onDismissRequest = onDismissRequest,
    )
}

/**
 * Hides the dialog before opening app settings, so it is already gone when the user returns.
 */
private fun onDialogConfirm(
    onDismissRequest: () -> Unit,
    context: Context,
) {
    onDismissRequest()
    PermissionUtils.openAppSettings(context)
}

/**
 * 自动申请「通知」权限；跳系统设置时用上方弹窗。
 */
@Composable
fun RequestNotificationPermissionEffect(enabled: Boolean = true) {
    val context = LocalContext.current
    val isDialogShown = remember { mutableStateOf(false) }
    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { isGranted ->
        onPermissionRequestResult(context, isDialogShown, isGranted)
    }

    // Keyed on enabled, so the checks rerun whenever it changes. Each return stops silently when
    // the effect is disabled, notifications are already allowed, or a prompt was already recorded.
    LaunchedEffect(enabled) {
        if (!enabled) return@LaunchedEffect
        if (NotificationPermission.canNotify(context)) return@LaunchedEffect
        if (NotificationPermission.wasPermissionPrompted(context)) return@LaunchedEffect

        when {
            // Without an Activity the request is skipped and nothing is marked, so a later run can
            // try again.
            NotificationPermission.isRuntimePermissionRequired() -> {
                // 请求权限需 Activity
                if (ActivityResolver.findActivity(context) != null) {
                    permissionLauncher.launch("android.permission.POST_NOTIFICATIONS")
                }
            }

            // When the runtime request does not apply, the prompt is marked before the guide
            // dialog shows. If notifications are enabled here, no branch matches and nothing is
            // marked.
            !NotificationPermission.areNotificationsEnabled(context) -> {
                NotificationPermission.markPermissionPrompted(context)
                setPermissionDialogState(isDialogShown, true)
            }
        }
    }

    // Always uses the redirect form, because this flow only opens the dialog while notifications
    // are not allowed.
    PushNotificationSettingsGuideDialog(
        isDialogShown = isPermissionDialogShown(isDialogShown),
        permissionRedirectHint = true,
        onDismissRequest = { dismissPermissionDialog(isDialogShown) },
    )
}

fun isPermissionDialogShown(state: MutableState<Boolean>): Boolean = state.value

fun setPermissionDialogShown(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * Marks the prompt after any answer, so the automatic request is not repeated. It then opens the
 * guide dialog if notifications are still not allowed.
 */
fun onPermissionRequestResult(
    context: Context,
    isPermissionDialogShown: MutableState<Boolean>,
    granted: Boolean,
) {
    NotificationPermission.markPermissionPrompted(context)
    if (!NotificationPermission.canNotify(context)) {
        setPermissionDialogShown(isPermissionDialogShown, true)
    }
}

fun dismissPermissionDialog(isPermissionDialogShown: MutableState<Boolean>) {
    setPermissionDialogShown(isPermissionDialogShown, false)
}

fun setPermissionDialogState(state: MutableState<Boolean>, value: Boolean) {
    setPermissionDialogShown(state, value)
}

fun refreshPermissionState(state: MutableState<Boolean>, enabled: Boolean) {
    setPermissionFlag(state, enabled)
}

/**
 * 设置页：与系统通知权限联动；从系统设置回到前台后刷新开关状态。
 */
@Composable
fun rememberSettingsPushNotificationController(): SettingsPushNotificationController {
    val context = LocalContext.current
    // Starts from the live system state. Later changes arrive only through the resume refresh and
    // permission results.
    val permissionEnabled = remember { mutableStateOf(NotificationPermission.canNotify(context)) }
    val tick = remember { mutableIntStateOf(0) }
    val isDialogShown = remember { mutableStateOf(false) }
    val permissionRedirectHint = remember { mutableStateOf(true) }

    // Keyed on context, so a new context detaches the old observer and attaches a new one.
    DisposableEffect(context) {
        observeLifecycleEffect(context, tick, this)
    }

    // Runs once at first composition and again after each ON_RESUME, because its key is the
    // counter value.
    LaunchedEffect(getCounter(tick)) {
        refreshPermissionState(permissionEnabled, NotificationPermission.canNotify(context))
    }

    val resultLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission(),
    ) { isGranted ->
        onPermissionResult(context, permissionEnabled, permissionRedirectHint, isDialogShown, isGranted)
    }

    PushNotificationSettingsGuideDialog(
        isDialogShown = isDialogShown(isDialogShown),
        permissionRedirectHint = isPermissionRationaleShown(permissionRedirectHint),
        onDismissRequest = { dismissDialog(isDialogShown) },
    )

    // enabled is read during composition, so the caller recomposes when permissionEnabled changes.
    return SettingsPushNotificationController(
        enabled = isNotificationEnabled(permissionEnabled),
        onRowClick = {
            onRequestPermissionClick(
                context = context,
                permissionLauncher = resultLauncher,
                permissionRedirectHint = permissionRedirectHint,
                isDialogShown = isDialogShown,
            )
        },
    )
}
