/*
 * Counts wrong password entries in PrefsStore. On the fifth consecutive failure it stores a lock
 * deadline 15 minutes ahead and resets the count. Lock state is derived by comparing that deadline
 * with the wall clock, and an expired deadline is deleted lazily the next time it is read, which
 * means isLocked also writes.
 */
package app.store

import android.content.Context

/**
 * 單機密碼錯誤 5 次鎖定 15 分鐘
 * 鎖定時間寫入 [PrefsStore]，App 重啟後仍有效。
 */
object PasswordLock {
    private const val MAX_ATTEMPTS = 5
    private const val LOCK_DURATION_MS = 15 * 60 * 1000L   // 15 分鐘
    private const val KEY_WRONG_COUNT = "minor_mode_pwd_wrong_device"
    private const val KEY_LOCK_UNTIL = "minor_mode_pwd_lock_until_device"

    /** 目前是否處於密碼鎖定期間 */
    fun isLocked(context: Context): Boolean = getRemainingLockMillis(context) > 0

    /** 剩餘鎖定毫秒數，0 表示未鎖定 */
    fun getRemainingLockMillis(context: Context): Long {
        val prefs = PrefsStore.getInstance(context)
        val lockUntil = prefs.getLong(KEY_LOCK_UNTIL, 0L)
        // Zero or negative deadlines, including the default for a missing key, mean unlocked.
        if (lockUntil <= 0L) return 0L
        val now = System.currentTimeMillis()
        if (now >= lockUntil) {
            // Removes the stale deadline, so later checks take the early return above.
            prefs.remove(KEY_LOCK_UNTIL)
            return 0L
        }
        return lockUntil - now
    }

    /** 重置錯誤次數與鎖定 */
    fun reset(context: Context) {
        val prefs = PrefsStore.getInstance(context)
        prefs.remove(KEY_WRONG_COUNT)
        prefs.remove(KEY_LOCK_UNTIL)
    }

    /**
     * 記錄一次錯誤。
     * @return true 代表已鎖定；false 代表尚未達上限
     */
    fun recordWrongPassword(context: Context): Boolean {
        val prefs = PrefsStore.getInstance(context)
        val count = prefs.getInt(KEY_WRONG_COUNT, 0) + 1
        // Example: four stored failures plus this one make 5, which sets the lock and restarts the
        // count from 0.
        if (count >= MAX_ATTEMPTS) {
            prefs.putLong(KEY_LOCK_UNTIL, System.currentTimeMillis() + LOCK_DURATION_MS)
            prefs.putInt(KEY_WRONG_COUNT, 0)
            return true
        }
        prefs.putInt(KEY_WRONG_COUNT, count)
        return false
    }

    /**
     * 寫入鎖定截止時間。
     * 傳入 0 等同清除鎖定。
     */
    fun setLockUntil(context: Context, lockUntilMs: Long) {
        // Zero or any past value reads as unlocked in getRemainingLockMillis.
        PrefsStore.getInstance(context).putLong(KEY_LOCK_UNTIL, lockUntilMs)
    }

    /** 設定累計錯誤次數 */
    fun setWrongCount(context: Context, count: Int) {
        // Negative counts are stored as 0.
        PrefsStore.getInstance(context).putInt(KEY_WRONG_COUNT, count.coerceAtLeast(0))
    }
}
