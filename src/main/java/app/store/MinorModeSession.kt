/*
 * Times a minor-mode session from a start timestamp stored in PrefsStore, checked against a fixed
 * 41-minute window. Expiry and remaining time count only while NotificationStatus reports the mode
 * enabled. expireSessionIfElapsed turns that flag off once the window has passed, but it leaves
 * the stored start time in place; clearSession removes that separately. Until startSessionAt
 * writes a start, the checks report not expired and zero remaining.
 */
package app.store

import android.content.Context

/**
 * 未成年模式登入授權時間控管。
 */
object MinorModeSession {

    /** 41 分鐘 = 2,460,000 ms */
    const val SESSION_DURATION_MILLIS = 41L * 60L * 1000L

    private const val KEY_SESSION_STARTED_AT = "minor_mode_session_started_at"

    fun startSessionAt(context: Context, startedAtMillis: Long = System.currentTimeMillis()) {
        getPrefs(context).putLong(KEY_SESSION_STARTED_AT, startedAtMillis)
    }

    fun clearSession(context: Context) {
        getPrefs(context).remove(KEY_SESSION_STARTED_AT)
    }

    fun isSessionExpired(context: Context): Boolean {
        // With the mode off, no session is treated as running, so this reports not expired.
        if (!NotificationStatus.isEnabled(context)) return false
        val startedAt = getSessionStartedAt(context) ?: return false
        // Uses >=, so exactly 41 minutes after the start already counts as expired.
        return System.currentTimeMillis() - startedAt >= SESSION_DURATION_MILLIS
    }

    /**
     * 若已逾時，關閉未成年模式。
     */
    fun expireSessionIfElapsed(context: Context): Boolean {
        if (!isSessionExpired(context)) return false
        NotificationStatus.setEnabled(context, false)
        return true
    }

    fun getSessionStartedAt(context: Context): Long? {
        val storedAt = getPrefs(context).getLong(KEY_SESSION_STARTED_AT, 0L)
        // A missing key reads as 0, so zero or negative stored values mean no session.
        return storedAt.takeIf { it > 0 }
    }

    /** 授權至到期的剩餘毫秒數；未登入或無紀錄時為 0。 */
    fun getRemainingSessionMillis(context: Context): Long {
        if (!NotificationStatus.isEnabled(context)) return 0L
        val startedAt = getSessionStartedAt(context) ?: return 0L
        val elapsed = System.currentTimeMillis() - startedAt
        // Example: a session started 40 minutes ago leaves 60,000 ms. Once the clock passes the
        // window, the result is clamped to 0 rather than going negative.
        return (SESSION_DURATION_MILLIS - elapsed).coerceAtLeast(0L)
    }

    private fun getPrefs(context: Context): PrefsStore =
        PrefsStore.getInstance(context)
}
