/*
 * initTracker stores a random UUID as the device id in PrefsStore, and getDeviceId reads it back.
 * Both use the application context, so any context reaches the same store.
 */
package app.tracker

import android.content.Context
import app.store.PrefsStore
import java.util.UUID

/**
 * 设备追踪标识：隐私同意后生成一次本机安装标识并保存，请求头在 OAID 缺失时用它作为设备 ID。
 */
object TrackerInitializer {

    private const val KEY_DEVICE_ID = "tracker_device_id"

    /** 已有标识时保持不变，因此同一安装内设备 ID 稳定 */
    fun initTracker(context: Context) {
        val prefs = PrefsStore.getInstance(context.applicationContext)
        // A blank stored value counts as missing and is replaced.
        if (prefs.getString(KEY_DEVICE_ID, null).isNullOrBlank()) {
            prefs.putString(KEY_DEVICE_ID, UUID.randomUUID().toString())
        }
    }

    /** 未初始化（隐私未同意）时返回 null */
    fun getDeviceId(context: Context): String? =
        PrefsStore.getInstance(context.applicationContext).getString(KEY_DEVICE_ID, null)
}
