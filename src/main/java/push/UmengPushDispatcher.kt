/*
 * Routes a tapped push to its in-app destination on the main thread. dispatchPush takes the URL
 * from the message body, falling back to the Intent, and reports the click when a log key is
 * present before handing off. dispatch then tries to navigate at once. If that fails, it stores
 * the URL with AppTracker and opens the main activity if none is active.
 */
package push

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper

import app.common.Logger
import app.common.PushLogger
import app.navigation.AppPushJumpHandler
import app.navigation.NavControllerHolder

/**
 * 友盟推送点击分发：能直接导航时立即跳转，否则记下待处理 URL，由 [PendingPushNavigation.launchConsume] 稍后消费。
 */
internal object UmengPushDispatcher {

    private val mainHandler = Handler(Looper.getMainLooper())

    fun dispatchOnMain(context: Context, customUrl: String) {
        // On the main thread the jump runs inline and synchronously. Calls from other threads are
        // posted to the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dispatch(context, customUrl)
        } else {
            mainHandler.post { dispatch(context, customUrl) }
        }
    }

    fun dispatchPush(context: Context, msgBodyRaw: String?, intent: Intent?) {
        val url = PushUrlParser.parseBodyUrl(msgBodyRaw)
            ?: PushUrlParser.extractFromIntent(intent)
        if (url == null) {
            Logger.helper.error("UmengPushDispatcher: 无法解析推送跳转 URL raw=$msgBodyRaw intent=$intent")
            return
        }
        val logKey = PushUrlParser.parseLogKey(msgBodyRaw)
        if (logKey != null) {
            PushLogger.reportPushClick(logKey)
        }
        dispatchOnMain(context, url)
    }

    private fun dispatch(context: Context, customUrl: String) {
        val appContext = context.applicationContext
        Logger.helper.mixPush("UmengPushDispatcher.dispatch: $customUrl")
        val handled = tryNavigate(appContext, customUrl)
        if (!handled) {
            AppTracker.retain(customUrl)
            MainActivityStarter.startMainActivityIfAbsent(context)
            PendingPushNavigation.clearPending(appContext)
            return
        }
        // After a successful jump, the main activity is brought forward over whatever started the
        // push.
        MainActivityStarter.startMainActivity(context)
    }

    private fun tryNavigate(context: Context, customUrl: String): Boolean {
        // Returns false when there is no controller or current route, or while splash is showing,
        // which sends the caller down the deferred path.
        val navController = NavControllerHolder.controller ?: return false
        val route = navController.currentDestination?.route ?: return false
        if (route == "splash") return false
        return AppPushJumpHandler.navigate(context, customUrl)
    }
}
