/*
 * Shows the home tab: a search bar, a scrolling row of channel titles, and the page for the
 * selected channel below them. The channel list comes from TabCache when it holds one. Otherwise a
 * one-time LaunchedEffect fills it through loadHomeTabs, and a loading indicator shows until then.
 * The selected index is saved across recreation. HomeChannelContent turns the chosen HomeTab into
 * a page by its kind and passes the jump and open-work callbacks through to it.
 */
package app.drama.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import app.home.HomeTab
import app.home.TabKind
import app.home.defaultTabs
import app.navigation.AppJumpRequest
import app.reader.ComicGridItem
import app.ui.components.DukeEmptyState
import app.ui.components.LoadingIndicator
import com.fendetra.view.R
import ui.page.mixed.MixedChannelPage
import java.time.LocalDate

/**
 * The home channels: the cached tabs, else one load through [DramaListLoader]; when that load
 * fails or maps to nothing the built-in channels are used.
 */
internal suspend fun loadHomeTabs(): List<HomeTab> {
    // On a cache hit the list is returned at once and DramaListLoader is not called.
    TabCache.getCachedTabs()?.let { return it }
    // Only a Success result supplies its own tabs; every other result kind returns defaultTabs()
    // instead.
    return when (val result = DramaListLoader.load()) {
        is LoadResult.Success -> result.tabs
        else -> defaultTabs()
    }
}

/**
 * 首页 Tab：搜索入口 + 频道栏，按频道类型展示混排、更新、推荐、瀑布流、发现页；未知类型显示“敬请期待”。
 */
@Composable
fun HomeTabPage(
    navController: NavController,
    modifier: Modifier = Modifier,
    onAppJump: (AppJumpRequest) -> Unit,
    onOpenWork: (ComicGridItem) -> Unit,
) {
    // Seeded from the cache so a warm start can show the channels on the first frame; null means
    // the list is still loading.
    var tabs by remember { mutableStateOf(TabCache.getCachedTabs()) }
    // -1 means the user has not tapped a channel yet. rememberSaveable keeps a tapped index across
    // recreation.
    var selected by rememberSaveable { mutableIntStateOf(-1) }
    // Keyed on Unit, so it runs once per entry into composition, and it loads only when the cache
    // gave nothing.
    LaunchedEffect(Unit) {
        if (tabs == null) tabs = loadHomeTabs()
    }
    // Copied into a local val so the null check below smart-casts; the delegated var cannot be
    // smart-cast.
    val channels = tabs
    if (channels == null) {
        Box(modifier.fillMaxSize(), contentAlignment = Alignment.Center) { LoadingIndicator() }
        return
    }
    // Until a channel is picked, the one the server marks as default (defaultFlag 1) shows, else the first.
    val current = selected.takeIf { it in channels.indices } ?: channels.indexOfFirst { it.defaultFlag == 1 }.coerceAtLeast(0)
    Column(modifier.fillMaxSize().background(Color.White)) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .statusBarsPadding()
                .padding(horizontal = 12.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The search pill takes the row's remaining width; launchSingleTop keeps repeated taps
            // from stacking several search pages.
            Row(
                modifier = Modifier
                    .weight(1f)
                    .height(34.dp)
                    .clip(RoundedCornerShape(17.dp))
                    .background(Color(0xFFF5F5F5))
                    .clickable { navController.navigate("search") { launchSingleTop = true } }
                    .padding(horizontal = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Image(painterResource(R.mipmap.ic_search), contentDescription = "搜索", modifier = Modifier.size(16.dp))
                Spacer(Modifier.width(6.dp))
                Text("搜索作品", color = Color(0xFF999999), fontSize = 13.sp)
            }
        }
        LazyRow(
            modifier = Modifier.fillMaxWidth(),
            contentPadding = PaddingValues(horizontal = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // The key joins channelId and index, so two channels with the same id, such as
            // built-in ones with blank ids, still get distinct keys.
            itemsIndexed(channels, key = { index, tab -> "${tab.channelId}_$index" }) { index, tab ->
                val isSelected = index == current
                // The selected title is drawn darker, larger and bold; tapping a title only stores
                // its index, and current follows on recomposition.
                Text(
                    text = tab.title,
                    color = if (isSelected) Color(0xFF333333) else Color(0xFF999999),
                    fontSize = if (isSelected) 18.sp else 15.sp,
                    fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
                    modifier = Modifier
                        .clickable { selected = index }
                        .padding(horizontal = 10.dp, vertical = 8.dp),
                )
            }
        }
        // weight(1f) gives the channel page all the height left under the search bar and title
        // row.
        HomeChannelContent(
            tab = channels[current],
            index = current,
            modifier = Modifier.fillMaxWidth().weight(1f),
            onAppJump = onAppJump,
            onOpenWork = onOpenWork,
        )
    }
}

/**
 * Chooses the page for one channel by its kind; index is passed as pageIndex to Recommend and
 * Discovery only.
 */
@Composable
private fun HomeChannelContent(
    tab: HomeTab,
    index: Int,
    modifier: Modifier,
    onAppJump: (AppJumpRequest) -> Unit,
    onOpenWork: (ComicGridItem) -> Unit,
) {
    // For Waterfall, channelId "12" with a blank channelCode gives key "12" and numeric id 12,
    // while channelCode "hot" gives key "hot". A non-numeric id gives numeric id 0.
    when (tab.kind) {
        TabKind.Mixed -> MixedChannelPage(channelId = tab.channelId, modifier = modifier, onAppJump = onAppJump)
        // The updates page always opens on today's date, with zero top padding.
        TabKind.Updates -> UpdatesDayListPage(LocalDate.now(), 0.dp, modifier, onOpenComic = onOpenWork)
        TabKind.Recommend -> RecommendPage(modifier, channelId = tab.channelId, pageIndex = index, onOpenComic = onOpenWork)
        // A built-in channel (no id) has no key, so the page shows its sample feed.
        TabKind.Waterfall -> WaterfallChannelPage(
            modifier = modifier,
            key = if (tab.channelId.isBlank()) "" else tab.channelCode.ifBlank { tab.channelId },
            channelName = tab.title,
            channelId = tab.channelId.toIntOrNull() ?: 0,
            onItemClick = onOpenWork,
        )
        // Discovery gets both callbacks: module jumps go to onAppJump and work cards go to
        // onOpenWork.
        TabKind.Discovery -> DiscoveryPage(
            modifier = modifier,
            channelId = tab.channelId,
            pageIndex = index,
            onNavigate = onAppJump,
            onOpenComic = onOpenWork,
        )
        // Channels of the coming-soon kind show a fixed placeholder message instead of content.
        TabKind.ComingSoon -> DukeEmptyState(message = "敬请期待", modifier = modifier)
    }
}
