package app.common

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings

object PermissionUtils {

    /** Opens this app's page in the system settings. */
    fun openAppSettings(context: Context) {
        canOpenAppPermissionSettings(context)
    }

    /**
     * Opens the system page for this app's notifications (the app's settings page before API 26);
     * false when no screen could be opened.
     */
    fun canOpenNotificationSettings(context: Context): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return canOpenAppPermissionSettings(context)
        val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
            .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
        return start(context, intent) || canOpenAppPermissionSettings(context)
    }

    /** Opens this app's details page, where its permissions are set; false when it cannot. */
    fun canOpenAppPermissionSettings(context: Context): Boolean {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            .setData(Uri.fromParts("package", context.packageName, null))
        return start(context, intent)
    }

    private fun start(context: Context, intent: Intent): Boolean {
        // Outside an Activity the settings screen needs a task of its own.
        if (context.findActivity() == null) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return try {
            context.startActivity(intent)
            true
        } catch (_: ActivityNotFoundException) {
            false
        } catch (_: SecurityException) {
            false
        }
    }
}
