/*
 * Shows a mixed channel's modules as a pull-to-refresh list. It gets them through
 * loadMixedModules, which reads ChannelModuleCache first and writes any fetched list back into it.
 * The page seeds its state from the cache during composition and fetches in a LaunchedEffect only
 * when nothing was cached; retry and pull always force a remote fetch. Modules become HomeModule
 * sections, each drawn by MixedChannelModule, and a blank channel id shows the sections from
 * buildSections without any loading.
 */
package ui.page.mixed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import api.ApiCalls
import api.ServiceLocator
import app.grid.HomeModule
import app.home.AppHomeTabBarModuleItem
import app.home.ChannelModuleCache
import app.home.mapItems
import app.navigation.AppJumpRequest
import app.ui.components.DukeEmptyState
import app.ui.components.LoadingIndicator
import kotlinx.coroutines.launch

private val MixedPageBackground = Color(0xFFF5F5F5)

/**
 * The modules of a mixed channel, from the cache unless [forceRemote]; a fetched list replaces
 * the channel's cached one.
 */
internal suspend fun loadMixedModules(channelId: String, forceRemote: Boolean): List<AppHomeTabBarModuleItem> {
    // With forceRemote false, any cached list for the channel is returned without a request, and
    // that includes a cached empty list, since it is non-null.
    if (!forceRemote) ChannelModuleCache.getModules(channelId)?.let { return it }
    val modules = ApiCalls.callForData { ServiceLocator.sessionService.fetchChannelModules(channelId) }
    // This line is reached only when callForData returns, so a call that throws leaves the
    // channel's cached list as it was.
    ChannelModuleCache.putModules(channelId, modules)
    return modules
}

/**
 * 混排频道：按模块版式依次展示横幅、左图右文、三图与 2/3/4 列网格，支持下拉刷新。
 * 频道 id 为空时展示本地示例模块。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MixedChannelPage(
    channelId: String,
    modifier: Modifier = Modifier,
    bottomPadding: Dp = 0.dp,
    onAppJump: (AppJumpRequest) -> Unit = {},
) {
    val hasChannel = channelId.isNotBlank()
    val scope = rememberCoroutineScope()
    val jump by rememberUpdatedState(onAppJump)
    // Read once per channel id, so a cached channel draws its modules on the first frame with no
    // spinner and no request.
    val cached = remember(channelId) { if (hasChannel) ChannelModuleCache.getModules(channelId) else null }
    var modules by remember(channelId) { mutableStateOf(cached) }
    // Loading starts true only for a non-blank id with no cache entry; a blank id gives false, so
    // the sample sections never show a spinner.
    var loading by remember(channelId) { mutableStateOf(hasChannel && cached == null) }
    // Not keyed on channelId, so a refresh still in progress carries across a channel change.
    var refreshing by remember { mutableStateOf(false) }
    var errorMessage by remember(channelId) { mutableStateOf<String?>(null) }

    // load catches every failure into errorMessage and leaves modules untouched, so content
    // already shown stays; a success also clears an earlier message.
    suspend fun load(forceRemote: Boolean) {
        runCatching { loadMixedModules(channelId, forceRemote) }
            .onSuccess { modules = it; errorMessage = null }
            .onFailure { errorMessage = ApiCalls.errorMessage(it, "加载失败") }
    }

    LaunchedEffect(channelId) {
        // A blank id or modules already taken from the cache ends the effect with no request. In
        // the cached case loading was never set, so nothing has to be reset.
        if (!hasChannel || modules != null) return@LaunchedEffect
        load(forceRemote = false)
        // Cleared after the load whether it succeeded or failed, because load never throws.
        loading = false
    }

    // The lambdas read jump, the rememberUpdatedState holder, so they call the newest onAppJump
    // without the sections being rebuilt.
    val sections: List<HomeModule> = remember(channelId, modules) {
        if (!hasChannel) buildSections { jump(it) } else modules.orEmpty().mapItems { jump(it) }
    }

    // The spinner shows only while there is nothing to draw.
    if (loading && sections.isEmpty()) {
        Box(modifier.fillMaxSize().background(MixedPageBackground), contentAlignment = Alignment.Center) {
            LoadingIndicator()
        }
        return
    }
    // The error screen shows only without content; a failed pull-refresh with sections on screen
    // keeps the list.
    if (sections.isEmpty() && errorMessage != null) {
        DukeEmptyState(
            message = "加载失败",
            modifier = modifier.fillMaxSize().background(MixedPageBackground),
            subtitle = errorMessage,
            actionText = "重试",
            showAction = true,
            onAction = {
                scope.launch {
                    // The sections are empty here, so setting loading swaps the error screen for
                    // the spinner until the forced fetch ends.
                    loading = true
                    load(forceRemote = true)
                    loading = false
                }
            },
        )
        return
    }

    PullToRefreshBox(
        isRefreshing = refreshing,
        onRefresh = {
            if (hasChannel) {
                // For a blank id the pull is ignored and refreshing stays false, so the indicator
                // never sticks.
                refreshing = true
                scope.launch {
                    load(forceRemote = true)
                    refreshing = false
                }
            }
        },
        modifier = modifier.fillMaxSize().background(MixedPageBackground),
    ) {
        if (sections.isEmpty()) {
            DukeEmptyState(message = "暂无内容", modifier = Modifier.fillMaxSize())
            return@PullToRefreshBox
        }
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(start = 12.dp, top = 8.dp, end = 12.dp, bottom = 12.dp + bottomPadding),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Items are keyed by module id, so ids must be unique within one list.
            items(items = sections, key = { it.id }) { module ->
                MixedChannelModule(module, Modifier.fillMaxWidth())
            }
        }
    }
}

@Composable
private fun MixedChannelModule(module: HomeModule, modifier: Modifier) {
    // Chooses the composable for the module's layout type.
    when (module) {
        is HomeModule.RecommendBanner -> MixedChannelRecommendBanner(module, modifier)
        is HomeModule.RecommendHorizontal -> MixedChannelRecommendHorizontal(module, modifier)
        is HomeModule.RecommendTripleImages -> MixedChannelRecommendTripleImages(module, modifier)
        is HomeModule.GridFourColumn -> MixedChannelGridFourColumn(module, modifier)
        is HomeModule.GridThreeColumn -> MixedChannelGridThreeColumn(module, modifier)
        is HomeModule.GridTwoColumnWide -> MixedChannelGridTwoColumnWide(module, modifier)
    }
}
