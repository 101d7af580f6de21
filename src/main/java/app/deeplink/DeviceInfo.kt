package app.deeplink

import android.content.Context

/**
 * Device identifiers kept in the app's "device_info" preferences (e.g. "DeviceOaid"). A missing
 * value reads as "".
 */
object DeviceInfo {
    fun getString(context: Context, key: String): String =
        context.getSharedPreferences("device_info", Context.MODE_PRIVATE).getString(key, null).orEmpty()
}
