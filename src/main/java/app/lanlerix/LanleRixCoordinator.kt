/*
 * Fetches the retain config from the server, applies its youthModeEnabled flag to
 * NotificationStatus and refreshes the shortcuts. queryRetainEnabled fetches once per process,
 * guarded by the mutex and a double check on isChecked; later calls only read local state.
 * forceRetainCheck always fetches again under the same mutex. Neither fetches before privacy is
 * agreed. launchRetainCheck runs the first query on the IO scope.
 */
package app.lanlerix

import android.content.Context
import android.util.Log
import app.notify.ShortcutNotifier
import app.store.MinorModeSession
import app.store.NotificationStatus
import app.store.PrefsStore
import app.uninstall.model.AppLanleRixDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * 卸载挽留配置的拉取与开关状态同步。
 *
 * 首次查询用 [queryRetainEnabled]，需要强制重新拉取时用 [forceRetainCheck]。
 */
object LanleRixCoordinator {
    /**
     * SupervisorJob keeps the scope usable for later launches if one launched query throws.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val mutex = Mutex()

    /**
     * Volatile lets the lock-free fast path see a write made by another thread inside the lock.
     */
    @Volatile
    private var isChecked: Boolean = false

    fun applyRetainSetting(context: Context, config: AppLanleRixDto?) {
        val app = context.applicationContext
        // A null config (for example after a failed fetch) or a null flag leaves the stored state
        // unchanged.
        config?.youthModeEnabled?.let { enabled ->
            NotificationStatus.setEnabled(app, enabled)
        }
    }

    /** 拉取配置（失败时按 null 处理），应用开关并更新快捷入口。 */
    private suspend fun syncRetainConfig(context: Context) {
        val config = runCatching { RetainConfigRepository.fetchRetainConfig() }
            .onFailure { Log.w("LanleRixCoordinator", "lanleRix 拉取失败", it) }
            .getOrNull()
        applyRetainSetting(context, config)
        // Shortcuts are still updated when the fetch failed, with a null config.
        ShortcutNotifier.showShortcuts(context, config)
    }

    /**
     * 首次查询时拉取配置（[mutex] 防并发），之后直接读取本地状态；强制拉取见 [forceRetainCheck]。
     */
    suspend fun queryRetainEnabled(context: Context): Boolean {
        val app = context.applicationContext
        // No fetch happens here and isChecked stays false, so the first call after agreement still
        // fetches.
        if (!PrefsStore.getInstance(app).isPrivacyAgreed()) return isRetainEnabled(app)
        if (isChecked) return isRetainEnabled(app)
        return mutex.withLock {
            // A caller that waited on the lock sees that the previous holder already synced, so it
            // skips a second fetch.
            if (isChecked) return@withLock isRetainEnabled(app)
            syncRetainConfig(app)
            // This is set even when the fetch failed, because syncRetainConfig swallows errors, so
            // only forceRetainCheck retries.
            isChecked = true
            isRetainEnabled(app)
        }
    }

    /** 进入主页后在后台做首次查询（拉取配置、更新快捷入口）。 */
    fun launchRetainCheck(context: Context) {
        val app = context.applicationContext
        scope.launch { queryRetainEnabled(app) }
    }

    /** 读取当前开关状态（纯读 [NotificationStatus.isEnabled]）。 */
    fun isRetainEnabled(context: Context): Boolean {
        MinorModeSession.expireSessionIfElapsed(context)
        return NotificationStatus.isEnabled(context)
    }

    /**
     * 强制重新拉取配置并返回最新状态，同样由 [mutex] 防并发。
     */
    suspend fun forceRetainCheck(context: Context): Boolean {
        val app = context.applicationContext
        if (!PrefsStore.getInstance(app).isPrivacyAgreed()) return isRetainEnabled(app)
        return mutex.withLock {
            syncRetainConfig(app)
            isChecked = true
            isRetainEnabled(app)
        }
    }
}
