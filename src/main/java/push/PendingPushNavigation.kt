/*
 * Defers a push jump until navigation is usable. launchConsume runs a coroutine loop that waits on
 * AppTracker, and consume then polls the shared navigation controller and opens the pending URL
 * once a current route exists and it is not splash. AppTracker holds the shared state: its pending
 * key lets a wait be abandoned when a newer push or a clear arrives, and a failed jump puts the
 * URL back with retain so that a later pass can retry it.
 */
package push

import android.content.Context

import app.common.Logger
import app.navigation.AppPushJumpHandler
import app.navigation.NavControllerHolder

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

internal object PendingPushNavigation {

    /**
     * 在作用域存活期间循环：[AppTracker.awaitTracking] 挂起等待，随后调用 [consume]。
     */
    fun launchConsume(scope: CoroutineScope, appContext: Context) {
        scope.launch {
            while (isActive) {
                AppTracker.awaitTracking()
                consume(appContext)
            }
        }
    }

    /**
     * 等导航就绪（且不在 splash）后跳转 [AppTracker] 记下的 URL；pending key 改变时放弃，
     * 最多轮询 80 次、每次间隔 50ms。跳转失败时用 [AppTracker.retain] 重新记下 URL。
     */
    suspend fun consume(context: Context) {
        val staleKey = AppTracker.pendingKey() ?: return
        // 80 tries spaced 50 ms apart allow about four seconds before giving up.
        repeat(80) { attempt ->
            if (!AppTracker.pendingKey().equals(staleKey)) return
            val controller = NavControllerHolder.controller
            val route = controller?.currentDestination?.route
            if (controller == null || route == null || route == "splash") {
                delay(50)
                return@repeat
            }
            val url = AppTracker.pendingUrl() ?: return
            Logger.helper.mixPush("PendingPushNavigation.consume attempt=$attempt url=$url")
            if (AppPushJumpHandler.navigate(context, url)) {
                return
            }
            // After the URL is stored again the method returns, so the next retry happens on a
            // later pass of the launchConsume loop.
            AppTracker.retain(url)
            return
        }
        Logger.helper.error("PendingPushNavigation: 超时未消费 pending push url=$staleKey")
    }

    fun clearPending(appContext: Context) {
        AppTracker.clear()
    }
}
