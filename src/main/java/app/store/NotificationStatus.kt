/*
 * Keeps the minor-mode switch and password in PrefsStore under two fixed keys. Nothing is cached
 * here, so every call goes through PrefsStore.getInstance.
 */
package app.store

import android.content.Context

/**
 * 未成年人模式狀態：開關與伺服器下發的密碼，存於 [PrefsStore]。
 */
object NotificationStatus {
    /**
     * Renaming either key would leave values already saved on a device unread.
     */
    private const val KEY_ENABLED = "minor_mode_enabled"
    private const val KEY_PASSWORD = "minor_mode_password"

    /** 未成年人模式是否開啟 */
    fun isEnabled(context: Context): Boolean =
        PrefsStore.getInstance(context).getBoolean(KEY_ENABLED)

    fun setEnabled(context: Context, enabled: Boolean) {
        PrefsStore.getInstance(context).putBoolean(KEY_ENABLED, enabled)
    }

    fun setPassword(context: Context, password: String) {
        PrefsStore.getInstance(context).putString(KEY_PASSWORD, password)
    }

    /** 讀取前先處理已逾時的授權，使開關反映目前狀態。 */
    fun sync(context: Context) {
        MinorModeSession.expireSessionIfElapsed(context)
    }
}
