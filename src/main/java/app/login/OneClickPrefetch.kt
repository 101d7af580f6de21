/*
 * Initializes the one-click login SDK from a configured business id and records the result in
 * LoginSwitch. It then fetches the mobile number in advance and stores the outcome in PrefsStore
 * as an ok flag plus a success timestamp. initQuickLogin must run first, because every prefetch
 * entry point returns early while the switch is off. prefetchIfEnabled fires without waiting,
 * through PrefetchCallback. prefetchIfExpired and awaitPrefetch suspend until
 * PrefetchContinuationCallback resumes them with true or false. isPrefetchStale and
 * hasValidPrefetch read the same two keys that the callbacks write.
 */
package app.login

import android.app.Application
import android.content.Context
import com.fendetra.view.R
import com.netease.nis.quicklogin.QuickLogin
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import app.common.Logger
import app.store.PrefsStore
import app.account.UserSession

/**
 * 一键登录 SDK 初始化 + 预取。
 */
object OneClickPrefetch {
    /**
     * The id is trimmed before this check, so a whitespace-only id counts as unconfigured, the
     * same as the placeholder.
     */
    private val invalidBusinessIds = setOf("", "REPLACE_WITH_YIDUN_BUSINESS_ID")

    /**
     * 初始化一键登录 SDK，并记录开关状态。
     */
    fun initQuickLogin(application: Application) {
        // If business id not configured, just skip init (do not fail startup).
        val businessId = application.getString(R.string.y).trim()
        // An unconfigured id leaves the switch off, so later prefetch calls return before reaching
        // the SDK, and startup goes on.
        if (businessId in invalidBusinessIds) {
            Logger.helper.error("YidunQuickLogin: 未配置 wangyi_one_key_login_business_id，跳过一键登录 SDK 初始化")
            LoginSwitch.setEnabled(false)
            return
        }

        try {
            quickLogin().apply {
                setDebugMode(false)
                init(application, businessId)
            }
            Logger.helper.error("初始化网易易盾一键登录======$businessId")
            LoginSwitch.setEnabled(true)
        } catch (e: Exception) {
            Logger.helper.logException(e)
            Logger.helper.error("YidunQuickLogin: QuickLogin.init 失败 ${e.message}")
            LoginSwitch.setEnabled(false)
        }
    }

    /** 开关打开且未登录时预取手机号 */
    fun prefetchIfEnabled(context: Context) {
        val appContext = context.applicationContext
        if (!LoginSwitch.isEnabled()) return
        // A logged-in user needs no prefetched number, so the SDK is not called.
        if (UserSession.isLoggedIn(appContext)) return
        prefetchMobileNumber2(appContext, PrefetchCallback(appContext))
    }

    /**
     * 开关打开且预取过期或未成功时，挂起等待 [prefetchMobileNumber2] 完成。
     */
    suspend fun prefetchIfExpired(context: Context) {
        if (!LoginSwitch.isEnabled()) return
        // Skips the SDK call when a success was recorded within the last two minutes.
        if (!isPrefetchStale(context)) return
        val appContext = context.applicationContext
        awaitPrefetch(appContext)
    }

    /**
     * A synchronous exception from the SDK is routed to the listener's error callback with an
     * empty business id. Callers therefore see a single failure path, and awaitPrefetch resumes
     * with false instead of staying suspended.
     */
    fun prefetchMobileNumber2(context: Context, listener: QuickLoginPreMobileListener) {
        try {
            quickLogin().prefetchMobileNumber(listener)
        } catch (e: Exception) {
            Logger.helper.logException(e)
            listener.onGetMobileNumberError("", e.message)
        }
    }

    /**
     * Resumes with true on success and false on error. If the caller is cancelled, the callback
     * still updates prefs but skips the resume.
     */
    suspend fun awaitPrefetch(context: Context): Boolean = suspendCancellableCoroutine { cont ->
        prefetchMobileNumber2(context, PrefetchContinuationCallback(context, cont))
    }

    private fun quickLogin(): QuickLogin = QuickLogin.getInstance()

    /** 未成功预取或距上次成功超过 2 分钟即视为过期 */
    fun isPrefetchStale(context: Context): Boolean {
        val prefs = PrefsStore.getInstance(context)
        if (!prefs.getBoolean("yidun_one_click_prefetch_ok", false)) return true
        val at = prefs.getLong("yidun_one_click_prefetch_at", 0L)
        // Example: success stored at 1,000,000 ms and now is 1,120,001 ms, so the difference is
        // 120,001, which is over 120,000, and the result is stale. At exactly 120,000 it is still
        // fresh.
        return System.currentTimeMillis() - at > 120000L
    }

    private fun markPrefetchSucceeded(context: Context) {
        val prefs = PrefsStore.getInstance(context)
        prefs.putBoolean("yidun_one_click_prefetch_ok", true)
        prefs.putLong("yidun_one_click_prefetch_at", System.currentTimeMillis())
    }

    private fun markPrefetchFailed(context: Context) {
        val prefs = PrefsStore.getInstance(context)
        prefs.putBoolean("yidun_one_click_prefetch_ok", false)
        // The timestamp is dropped, but staleness is already decided by the false flag, which is
        // checked before the timestamp is read.
        prefs.remove("yidun_one_click_prefetch_at")
    }

    /**
     * Unlike isPrefetchStale, this ignores the age of the success: a success recorded long ago
     * still returns true.
     */
    fun hasValidPrefetch(appContext: Context): Boolean {
        if (!LoginSwitch.isEnabled()) return false
        val ctx = appContext.applicationContext
        val prefs = PrefsStore.getInstance(ctx)
        return prefs.getBoolean("yidun_one_click_prefetch_ok", false)
    }

    private class PrefetchCallback(private val context: Context) : QuickLoginPreMobileListener {
        override fun onGetMobileNumberSuccess(businessId: String, mobile: String) = markPrefetchSucceeded(context)
        override fun onGetMobileNumberError(businessId: String, errorMessage: String?) = markPrefetchFailed(context)
    }

    private class PrefetchContinuationCallback(
        private val context: Context,
        private val continuation: CancellableContinuation<Boolean>,
    ) : QuickLoginPreMobileListener {
        override fun onGetMobileNumberSuccess(businessId: String, mobile: String) {
            markPrefetchSucceeded(context)
            // The isActive check keeps a cancelled or already resumed continuation from being
            // resumed again.
            if (continuation.isActive) continuation.resume(true)
        }

        override fun onGetMobileNumberError(businessId: String, errorMessage: String?) {
            markPrefetchFailed(context)
            if (continuation.isActive) continuation.resume(false)
        }
    }
}
