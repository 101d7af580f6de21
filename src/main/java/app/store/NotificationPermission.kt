/*
 * Decides whether the app may post notifications. On Android 13 (TIRAMISU) and above, the
 * POST_NOTIFICATIONS runtime permission must be granted, and on every version the system
 * notification switch must also be on. It also keeps a persisted flag in PrefsStore recording that
 * the permission prompt has been shown.
 */
package app.store

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

/**
 * Android 13+ 必須取得 POST_NOTIFICATIONS 執行權限。
 */
object NotificationPermission {
    const val PERMISSION = Manifest.permission.POST_NOTIFICATIONS

    private const val KEY_PERMISSION_PROMPTED = "notification_permission_prompted"

    fun isRuntimePermissionRequired(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU

    fun isPermissionGranted(context: Context): Boolean {
        // Below Android 13 there is no runtime permission to request, so it always counts as
        // granted.
        if (!isRuntimePermissionRequired()) return true
        return ContextCompat.checkSelfPermission(context, PERMISSION) == PackageManager.PERMISSION_GRANTED
    }

    /** 系統通知通道總開關（即使已授權執行權限，使用者仍可在系統設定關閉） */
    fun areNotificationsEnabled(context: Context): Boolean =
        NotificationManagerCompat.from(context.applicationContext).areNotificationsEnabled()

    /** 是否可發送通知（執行權限 + 系統通知開關） */
    fun canNotify(context: Context): Boolean =
        isPermissionGranted(context) && areNotificationsEnabled(context)

    /**
     * Reads false until markPermissionPrompted has written the flag.
     */
    fun wasPermissionPrompted(context: Context): Boolean =
        PrefsStore.getInstance(context).getBoolean(KEY_PERMISSION_PROMPTED)

    fun markPermissionPrompted(context: Context) {
        PrefsStore.getInstance(context).putBoolean(KEY_PERMISSION_PROMPTED, true)
    }
}
