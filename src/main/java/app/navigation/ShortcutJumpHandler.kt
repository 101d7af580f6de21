/*
 * Turns shortcut launch intent extras into a pending payload, then runs its route and sends a
 * retain report. parseIntent stores the newest payload under a lock and sends a conflated signal.
 * awaitPayload suspends until that signal arrives. takePending returns and clears the stored
 * payload, so each payload is handed out at most once. Several launches before a take collapse to
 * the latest payload, because the slot is overwritten and signals merge.
 */
package app.navigation

import android.content.Intent
import androidx.navigation.NavController
import androidx.navigation.NavOptionsBuilder
import app.lanlerix.RetainConfigRepository
import app.lanlerix.ShortcutRouteMapper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

object ShortcutJumpHandler {
    data class Payload(
        val jumpType: Int,
        val jumpTarget: String?,
        val productId: Long?,
        val chapterId: Long?,
        val shortcutType: Int,
        val goodsProductId: Long?,
        val configId: Long?,
        val shortcutCode: String?
    ) {
        /**
         * Only the config id and shortcut code are checked here. An invalid payload skips the
         * report, but navigateToPayload still navigates.
         */
        fun isValid(): Boolean {
            return configId != null || !shortcutCode.isNullOrBlank()
        }
    }

    private val lock = Any()
    /**
     * SupervisorJob keeps one failed report from cancelling later launches in this scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private var pendingPayload: Payload? = null
    /**
     * CONFLATED holds at most one signal, so trySend does not suspend, and repeated sends before a
     * receive merge into one.
     */
    private val payloadChannel = Channel<Unit>(Channel.CONFLATED)

    /**
     * 解析快捷方式启动 Intent 中的跳转参数
     */
    fun parseIntent(intent: Intent?) {
        if (intent == null) return
        // Both jumpType and shortcutType must parse as integers after trimming, for example " 4 "
        // gives 4. Otherwise the intent is ignored and any earlier pending payload is kept.
        val jumpType = intent.getStringExtra("jumpType")
            ?.trim()
            ?.toIntOrNull()
            ?: return
        val shortcutType = intent.getStringExtra("shortcutType")
            ?.trim()
            ?.toIntOrNull()
            ?: return
        synchronized(lock) {
            // Other numeric extras that are missing or unparsable become null instead of aborting.
            // This replaces any payload not yet taken.
            pendingPayload = Payload(
                jumpType = jumpType,
                jumpTarget = intent.getStringExtra("jumpTarget"),
                productId = intent.getStringExtra("productId")?.trim()?.toLongOrNull(),
                chapterId = intent.getStringExtra("chapterId")?.trim()?.toLongOrNull(),
                shortcutType = shortcutType,
                goodsProductId = intent.getStringExtra("goodsProductId")?.trim()?.toLongOrNull(),
                configId = intent.getStringExtra("configId")?.trim()?.toLongOrNull(),
                shortcutCode = intent.getStringExtra("shortcutCode")
            )
        }
        // The signal is sent only after the payload is stored, so a woken receiver finds it in
        // takePending.
        payloadChannel.trySend(Unit)
    }

    fun handlePayload(payload: Payload) {
        if (!payload.isValid()) return
        scope.launch {
            // The product id is reported only for shortcut type 1 and the goods product id only
            // for type 3. For type 2, both are null.
            val productId = if (payload.shortcutType == 1) payload.productId else null
            val goodsProductId = if (payload.shortcutType == 3) payload.goodsProductId else null
            RetainConfigRepository.sendRetainReport(
                configId = payload.configId,
                shortcutCode = payload.shortcutCode,
                shortcutType = payload.shortcutType,
                productId = productId,
                goodsProductId = goodsProductId
            )
        }
    }

    fun takePending(): Payload? {
        synchronized(lock) {
            val payload = pendingPayload
            pendingPayload = null
            return payload
        }
    }

    suspend fun awaitPayload() {
        payloadChannel.receive()
    }

    /**
     * 执行跳转路由
     */
    fun navigateToPayload(nav: NavController, payload: Payload) {
        handlePayload(payload)
        // Jump types other than 1, 4 and 5 only send the report and do not navigate.
        when (payload.jumpType) {
            1 -> {
                // A parsed productId wins over jumpTarget. For example, productId null and
                // jumpTarget " 42 " gives "42". A missing chapter becomes an empty string.
                val productId = payload.productId?.toString() ?: payload.jumpTarget?.trim()
                if (productId.isNullOrBlank()) return
                val chapterId = payload.chapterId?.toString() ?: ""
                nav.navigate(AppRoutes.comicReaderPath(productId, chapterId)) {
                    applySingleTop(this)
                }
            }

            4 -> {
                // Returns without navigating when the target maps to no route.
                val route = ShortcutRouteMapper.parseRoute(payload.jumpTarget) ?: return
                nav.navigateRequestExt(route)
            }

            5 -> {
                val url = payload.jumpTarget?.trim()?.takeIf { it.isNotBlank() } ?: return
                nav.navigate(AppRoutes.webviewPath("", url)) {
                    applySingleTop(this)
                }
            }
        }
    }

    private fun applySingleTop(builder: NavOptionsBuilder) {
        builder.launchSingleTop = true
    }

}
