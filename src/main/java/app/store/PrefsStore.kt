/*
 * Wraps one private SharedPreferences file behind a process-wide singleton. It offers typed get,
 * put and remove calls, a few fixed-key helpers, and change-listener registration. Every write
 * goes through the KTX edit block with its default, which applies the change asynchronously
 * instead of committing it. getInstance builds the store from the application context, so keeping
 * it does not hold on to an activity.
 */
package app.store

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit

/**
 * App 共用 SharedPreferences 封裝。
 *
 * 使用 `duke_app_config`，以 `applicationContext` 建立單例後供整個 App 讀寫設定。
 */
class PrefsStore private constructor(private val prefs: SharedPreferences) {

    // ── 基本讀寫 ─────────────────────────────────────────────────────────────

    fun getBoolean(key: String, defValue: Boolean = false): Boolean =
        prefs.getBoolean(key, defValue)

    /**
     * Without commit = true the write happens in the background. A read right after it still sees
     * the new value from memory.
     */
    fun putBoolean(key: String, value: Boolean) = prefs.edit { putBoolean(key, value) }

    fun getString(key: String, defValue: String? = null): String? =
        prefs.getString(key, defValue)

    fun putString(key: String, value: String?) = prefs.edit { putString(key, value) }

    /**
     * The Long and Int getters have no default argument, so each caller must name the value used
     * when the key is missing.
     */
    fun getLong(key: String, defValue: Long): Long = prefs.getLong(key, defValue)
    fun putLong(key: String, value: Long) = prefs.edit { putLong(key, value) }

    fun getInt(key: String, defValue: Int): Int = prefs.getInt(key, defValue)
    fun putInt(key: String, value: Int) = prefs.edit { putInt(key, value) }

    fun remove(key: String) = prefs.edit { remove(key) }

    /**
     * Returns the file's whole content. SharedPreferences requires that this map not be modified.
     */
    fun getAll(): Map<String, *> = prefs.all

    // ── 具名方法 ─────────────────────────────────────────────────────────────

    fun isPrivacyAgreed(): Boolean = getBoolean("agree_privacy")
    fun setPrivacyAgreed(v: Boolean) { putBoolean("agree_privacy", v) }

    fun isChapterTitleShown(comicId: String): Boolean =
        getBoolean("reader_ch1_title_shown_$comicId")
    /**
     * The key includes comicId, so each comic keeps its own flag.
     */
    fun markChapterTitleShown(comicId: String) { putBoolean("reader_ch1_title_shown_$comicId", true) }

    fun isNightMode(): Boolean = getBoolean("reader_night_mode")
    fun setNightMode(v: Boolean) { putBoolean("reader_night_mode", v) }

    // ── 監聽器 ──────────────────────────────────────────────────────────────

    fun registerListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) =
        prefs.registerOnSharedPreferenceChangeListener(listener)

    /**
     * SharedPreferences keeps registered listeners only weakly, so the caller must hold a strong
     * reference until it unregisters.
     */
    fun unregisterListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) =
        prefs.unregisterOnSharedPreferenceChangeListener(listener)

    companion object {
        // Volatile, so the unsynchronized first check sees a fully built instance published by
        // another thread.
        @Volatile private var instance: PrefsStore? = null

        /**
         * 取得單例。
         */
        fun getInstance(context: Context): PrefsStore =
            instance ?: synchronized(this) {
                // Checked again under the lock, so two threads that both pass the first check
                // still create only one instance.
                instance ?: PrefsStore(
                    context.applicationContext
                        .getSharedPreferences("duke_app_config", Context.MODE_PRIVATE)
                ).also { instance = it }
            }

        // Returns the same singleton as getInstance.
        fun getOrCreate(context: Context): PrefsStore = getInstance(context)
    }
}
