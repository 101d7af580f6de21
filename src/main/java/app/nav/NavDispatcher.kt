package app.nav

import androidx.navigation.NavController
import app.navigation.markCatalogVipSynced
import app.navigation.markDetailVipSynced
import app.navigation.markReaderVipSynced

/**
 * 导航调度器，根据导航状态执行对应的标记，随后刷新并重置导航状态。
 */
object NavDispatcher {

    /**
     * 导航调度
     * 
     * 功能：根据 NavState 的来源和目标执行对应的标记，并刷新
     * @param navController NavController，传给对应的标记方法
     * 执行流程：
     * 1. 根据 NavState.source 判断来源页面
     * 2. 获取 NavState.targetId
     * 3. 目标 ID 非空时调用对应的 VipSyncNavigation.mark*VipSynced 方法
     * 4. 调用 AnalyticsTracker.flush()
     * 5. 调用 NavState.reset() 重置导航状态
     */
    fun navigate(navController: NavController) {
        // Each field is read once, so the branch and the mark call use the same values even if
        // NavState changes during the call.
        val source = NavState.source
        val targetId = NavState.targetId

        // 根据来源页面执行对应的标记
        when (source) {
            NavSource.Reader -> {
                if (!targetId.isNullOrBlank()) navController.markReaderVipSynced(targetId)
            }

            NavSource.Detail -> {
                if (!targetId.isNullOrBlank()) navController.markDetailVipSynced(targetId)
            }

            NavSource.Catalog -> {
                if (!targetId.isNullOrBlank()) navController.markCatalogVipSynced(targetId)
            }

            // Work can still carry a parseable ID in NavState, but no mark is made for it here.
            NavSource.Work, NavSource.Membership, NavSource.Other -> {
                // 这些来源不需要执行特定的标记
            }
        }

        // Flush and reset run for every source, blank ID or not, so each call consumes the state
        // exactly once.
        AnalyticsTracker.flush()

        // 重置导航状态，为下一次导航做准备
        NavState.reset()
    }
}
