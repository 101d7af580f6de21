/*
 * Starts the SDK with the app id from a string resource and suspends until initialization reports,
 * returning a Boolean. awaitInit runs a cancellable coroutine inside withTimeoutOrNull.
 * ToBidInitListener resumes it with the outcome. A blank app id or a setup exception resumes it
 * with false at once. If the timeout, 12 s by default, passes first, the block is cancelled and
 * the null result becomes false. Before starting, configureAds sets the local strategy path except
 * on matched vendors, the adult flag, the personalized-ads preference from PrefsStore (default
 * true), and debug off.
 */
package ad.nativeview

import android.content.Context
import android.os.Build
import android.util.Log
import app.store.PrefsStore
import com.fendetra.view.R
import com.velrilio.sdk.WMAdConfig
import com.velrilio.sdk.WindMillAd
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

private const val TAG = "DukeToBid"

object ToBidInitializer {

/**
 * 等待 ToBid 初始化完成，失败或超时返回 false。
 * 适用于开屏广告展示前，确保 WindMill 初始化成功后再请求广告。
 */
suspend fun awaitInit(context: Context, timeoutMs: Long = 12000L): Boolean {
    // null here means the timeout fired before any resume, which falls through to the run block
    // below.
    return withTimeoutOrNull(timeoutMs) {
        suspendCancellableCoroutine<Boolean> { cont ->
            val appContext = context.applicationContext
            // A missing resource or any read error becomes an empty string, which the blank check
            // then rejects.
            val appId = runCatching { appContext.getString(R.string.a) }.getOrElse { "" }

            if (appId.isBlank()) {
                Log.w(TAG, "ToBidAppId 为空，跳过开屏前的 ToBid 初始化等待")
                if (cont.isActive) cont.resume(false)
                return@suspendCancellableCoroutine
            }

            try {
                val config = WMAdConfig.Builder().build()
                val ad = WindMillAd.sharedAds()
                // The configuration is applied to the shared instance before startWithAppId.
                configureAds(ad, appContext)
                ad.startWithAppId(
                    appContext,
                    appId,
                    config,
                    ToBidInitListener(cont)
                )
            } catch (t: Throwable) {
                Log.e(TAG, "ToBid init failed", t)
                // Only setup errors thrown synchronously land here. Failures reported later arrive
                // through the listener.
                if (cont.isActive) cont.resume(false)
            }
        }
    } ?: run {
        Log.w(TAG, "ToBid 初始化等待超时（${timeoutMs}ms）")
        false
    }
}

/** 配置广告：本地策略、年龄、个性化推荐、调试 */
private fun configureAds(ad: WindMillAd, context: Context) {
    // 华为、海信设备不加载本地策略
    if (!isRestrictedVendor()) {
        // The local strategy path is passed as "localStrategy" with the application context.
        ad.setLocalStrategyAssetPath(context, "localStrategy")
    }
    // 是否为成年用户
    ad.setAdult(true)
    // 是否开启个性化广告推荐
    ad.setPersonalizedAdvertisingOn(PrefsStore.getInstance(context).getBoolean("personalized_ads_enabled", true))
    // 调试开关
    ad.setDebugEnable(false)
}

private fun isRestrictedVendor(): Boolean {
    // A null manufacturer counts as unrestricted. The match is a case-insensitive substring test,
    // so "HUAWEI" also matches.
    val manufacturer = Build.MANUFACTURER ?: return false
    return manufacturer.contains("Huawei", ignoreCase = true) ||
        manufacturer.contains("Hisense", ignoreCase = true)
}
}
