/*
 * Turns a product id into a visible drama player. openDramaFromProduct loads the playlist in a
 * coroutine. It then either hands the content to a player entry already on the back stack, or
 * stores it as pending content and pushes a new player route. A shared key set drops repeated
 * requests while a load is running, and back-stack lookups match player entries by their decoded
 * workId argument.
 */
package app.navigation

import android.content.Context
import android.net.Uri
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import api.ApiCalls
import app.ads.PlaybackViewModel
import app.common.Toaster
import app.drama.DramaContentCache
import app.drama.RenvaLorContent
import app.drama.DramaPlayerHolder
import app.drama.PlaylistLoader
import app.drama.SelectedProductHolder
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 漫剧跳转编排：加载 playlist 后，下发到已挂载的剧集播放页或路由到新的剧集播放页。
 *
 * - [pendingKeys] 用作幂等闸口：相同 (productId, episodeIndex, tryExisting) 的加载进行中时不重复触发。
 */
object DramaNavigator {

    // productId + episodeIndex + tryExisting 组成去重 key
    private val pendingKeys = ConcurrentHashMap.newKeySet<String>()

    /**
     * 把目标内容下发给 backstack 内同作品剧集播放页的 viewModel；未找到该页面时返回 false。
     */
    private fun dispatchDramaTarget(
        controller: NavController,
        content: RenvaLorContent,
    ): Boolean {
        val entry = findDramaEntry(controller, content.productId) ?: return false
        // ViewModelProvider keyed on the entry returns that page's own PlaybackViewModel, so the
        // existing player receives the content instead of a new one being created.
        val viewModel = ViewModelProvider(entry)[PlaybackViewModel::class.java]
        viewModel.applyContent(content)

        return true
    }

    /**
     * 在 drama 站内跳转到指定 workId/episodeId 的剧集播放页。
     */
    fun routeEpisodeToDrama(
        controller: NavController,
        workId: String,
        episodeId: String,
    ) {
        val existing = findDramaEntry(controller, workId)
        if (existing == null) {
            navigateToDramaPlayer(controller, workId, episodeId)
            return
        }
        val handle = existing.savedStateHandle
        // The pending episode is saved as workId and episodeId joined by a tab, for the existing
        // page to read from its saved state.
        handle["drama_pending_episode"] = "$workId\t$episodeId"
        // 弹出该条目之上的所有页面。
        while (controller.currentBackStackEntry != null && controller.currentBackStackEntry?.id != existing.id) {
            // A failed pop ends the loop, so it cannot spin when nothing more can be popped.
            if (!controller.popBackStack()) break
        }
    }

    /**
     * 从 backstack 顶向下查找 workId 匹配的剧集播放页条目。
     */
    private fun findDramaEntry(
        controller: NavController,
        workId: String,
    ): NavBackStackEntry? {
        val backStack = controller.currentBackStack.value
        // Scanning from the top returns the most recent player for the work when several are
        // stacked; any route starting with drama_player/ counts as a player.
        for (index in backStack.indices.reversed()) {
            val entry = backStack[index]
            val route = entry.destination.route ?: continue
            val isDrama = route == "drama_player/{workId}?episodeId={episodeId}" || route.startsWith("drama_player/")
            if (!isDrama) continue

            val routeWorkId = entry.arguments?.getString("workId").orEmpty()
            // The argument is passed through Uri.decode before it is compared with the raw workId.
            val decodedRouteId = Uri.decode(routeWorkId)
            if (decodedRouteId == workId) {
                return entry
            }
        }
        return null
    }

    fun navigateToDramaPlayer(
        controller: NavController,
        workId: String,
        episodeId: String,
    ) {

        controller.navigate(AppRoutes.dramaPlayerPath(workId, episodeId)) {
            // launchSingleTop avoids stacking a second copy when the player is already the top
            // destination.
            launchSingleTop = true
        }
    }

    /** type 为 2 时走漫剧跳转，否则调用 openComic。 */
    fun openComicOrDrama(
        scope: CoroutineScope,
        context: Context,
        navController: NavController,
        productId: String,
        type: Int?,
        openComic: () -> Unit,
    ) {
        when (type) {
            2 -> openDramaFromProduct(
                scope = scope,
                context = context,
                navController = navController,
                productId = productId,
            )

            else -> openComic()
        }
    }

    /**
     * 从 AppJumpRequest 中提取漫剧 workId：productType=2 时优先用 jumpTarget 其次 slotCode。
     */
    fun resolveComicId(request: AppJumpRequest): String? {
        if (request.productType != 2) return null
        // A blank jumpTarget falls back to slotCode, so jumpTarget " " with slotCode "42" returns
        // "42"; non-numeric ids yield null.
        val primary = request.jumpTarget?.trim().orEmpty().ifEmpty { request.slotCode?.trim().orEmpty() }
        if (primary.toLongOrNull() == null) return null
        return primary
    }

    /**
     * 发起一次"产品 id → 漫剧播放页"的完整跳转：
     * playlist 加载 → 注入 SelectedProductHolder → 下发到已挂载的 drama 播放页 / 占位 pendingContent → 入栈路由。
     *
     * @param productId 产品 ID
     * @param episodeIndex 指定章节序号
     * @param resumeHistoryEpisode 传给 playlist 加载
     * @param tryExisting 若 backstack 内已挂载 drama 页，是否直接下发到该页面
     * @param selectOnLoad 加载完成后是否在 [SelectedProductHolder] 内标记已选中
     */
    fun openDramaFromProduct(
        scope: CoroutineScope,
        context: Context,
        navController: NavController,
        productId: String,
        episodeIndex: Long? = null,
        resumeHistoryEpisode: Boolean? = null,
        tryExisting: Boolean = false,
        selectOnLoad: Boolean = false,
    ) {
        // A productId that does not parse as a Long after trimming is ignored without any message.
        val pid = productId.trim().toLongOrNull() ?: return
        // A null episodeIndex leaves the middle part empty, as in "15::false".
        val key = "${pid}:${episodeIndex ?: ""}:$tryExisting"
        // add returns false while the same key is still loading, so the duplicate call returns
        // without launching anything.
        if (!pendingKeys.add(key)) return

        scope.launch {
            try {
                val content = PlaylistLoader.loadPlaylist(
                    productId = pid,
                    episodeIndex = episodeIndex,
                    resumeHistoryEpisode = resumeHistoryEpisode,
                )
                if (selectOnLoad) {
                    SelectedProductHolder.selectProduct(content.productId)
                }
                // When dispatch succeeds, routeEpisodeToDrama finds the same entry and pops back
                // to it; otherwise the flow falls through to a new route.
                if (tryExisting && dispatchDramaTarget(navController, content)) {
                    routeEpisodeToDrama(navController, content.productId, content.chapterId)
                    return@launch
                }
                DramaPlayerHolder.playEpisode(context, content)
                DramaContentCache.setPendingContent(content)
                navigateToDramaPlayer(navController, content.productId, content.chapterId)
            } catch (e: Throwable) {
                // Cancellation is rethrown so the scope still cancels normally; any other error
                // shows a toast with a fallback message.
                if (e is CancellationException) throw e
                Toaster.show(context, ApiCalls.errorMessage(e, "漫剧加载失败"))
            } finally {
                // The key is released on success, failure or cancellation, so later requests for
                // the same target can run.
                pendingKeys.remove(key)
            }
        }
    }
}
