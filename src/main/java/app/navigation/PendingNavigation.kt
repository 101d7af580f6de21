package app.navigation

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow

/**
 * 全局待处理导航请求
 */
object PendingNavigation {
    /** 待处理的目标 Tab 索引，null 代表无待处理 */
    @Volatile
    private var pendingTab: Int? = null

    /** 待处理的落地页请求 */
    @Volatile
    private var pendingLanding: Landing? = null

    private val lock = Object()

    /**
     * Tab 变化与刷新事件通道
     */
    private val tabChannel = Channel<Unit>(Channel.CONFLATED)

    /** Tab 变化与刷新事件（主页收集后取出待处理的 Tab / 落地页） */
    val tabEvents: Flow<Unit> = tabChannel.receiveAsFlow()

    /**
     * 设置待处理的目标 Tab
     *
     * @param tabIndex 0-3
     */
    fun setPendingTab(tabIndex: Int) {
        // Indices outside 0..3 are dropped silently, and no event is sent.
        if (tabIndex !in 0 until 4) return
        synchronized(lock) {
            pendingTab = tabIndex
            // A tab request cancels any earlier landing, so a later take never opens a stale
            // landing page.
            pendingLanding = null
        }
        // The conflated channel holds at most one signal, so trySend never waits and extra signals
        // merge.
        tabChannel.trySend(Unit)
    }

    /**
     * 设置待处理的落地页
     *
     * 同时将待处理的目标 Tab 设为 1
     *
     * @param landing 落地页类型
     */
    fun setPendingLanding(landing: Landing) {
        synchronized(lock) {
            // A landing always targets tab 1.
            pendingTab = 1
            pendingLanding = landing
        }
        tabChannel.trySend(Unit)
    }

    /**
     * 发送刷新通知（不改变 Tab）
     */
    suspend fun emitRefresh() {
        // Shares the tab channel, so a signal does not mean the tab changed. Collectors must take
        // the pending values.
        tabChannel.send(Unit)
    }

    /**
     * 获取并清除待处理的目标 Tab
     *
     * @return 目标 Tab 索引，若无待处理则返回 null
     */
    fun takePendingTab(): Int? {
        // Reads and clears under the lock, so each request is consumed at most once.
        synchronized(lock) {
            val value = pendingTab
            pendingTab = null
            return value
        }
    }

    /** 获取并清除待处理的落地页，若无则返回 null */
    fun takePendingLanding(): Landing? {
        synchronized(lock) {
            val value = pendingLanding
            pendingLanding = null
            return value
        }
    }
}
