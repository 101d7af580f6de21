/*
 * Runs the post-consent SDK startup as a suspend function and returns at once unless PrefsStore
 * reports privacy agreement. It then initializes QQ connect, Bid and ToBid on the main thread,
 * waiting for the ToBid result, and afterwards runs tracker, OAID, Umeng and quick-login setup on
 * the IO dispatcher. Because the two withContext blocks run in sequence, the IO work starts only
 * after the main-thread block finishes.
 */
package app.analytics

import android.app.Application
import android.content.Context
import android.util.Log
import ad.nativeview.ToBidInitializer
import app.login.OneClickPrefetch
import app.payment.alipay.BidInitializer
import app.payment.alipay.QqConnectManager
import app.store.PrefsStore
import app.tracker.TrackerInitializer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Splash 广告 SDK 初始化（仅在隐私同意之后执行）
 */
object SplashSdkInitializer {

    suspend fun initSplashSdks(context: Context) {
        val app = context.applicationContext
        val prefs = PrefsStore.getInstance(app)
        // 隐私合规：未同意隐私政策前不加载 DeviceUtils（设备标识等）
        if (!prefs.isPrivacyAgreed()) {
            Log.e(TAG, "BLOCKED：initializeSplashSdks 在隐私未同意时被调用；跳过 DeviceUtils/OAIDs/ToBid（若出现本条说明有人在授权框展示期间误调初始化）")
            return
        }
        Log.i(TAG, "OK：隐私已同意，执行 SplashSdk 延后初始化流水")
        withContext(Dispatchers.Main.immediate) {
            // 在 Main 线程依次初始化，并等待 ToBid 初始化结果
            QqConnectManager.ensureInitialized(app)
            BidInitializer.initBid(app)
            // A failed ToBid init is only logged, and the IO steps below still run.
            if (!ToBidInitializer.awaitInit(app)) {
                Log.w(TAG, "ToBid 初始化未成功，开屏广告可能无法展示")
            }
        }
        withContext(Dispatchers.IO) {
            TrackerInitializer.initTracker(app)
            OaidInitializer.initOaid(app)
            UmengInitializer.initUmeng(app)
            OneClickPrefetch.initQuickLogin(app as Application)
            OneClickPrefetch.prefetchIfEnabled(app)
        }
    }

    private const val TAG = "DukeSplashSdk"
}
