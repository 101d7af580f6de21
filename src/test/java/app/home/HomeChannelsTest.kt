package app.home

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import app.drama.ui.TabCache
import com.fendetra.view.AppHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.ApiError
import stubserver.Routes
import stubserver.TestApi

/** The home tab's channels, each as the user opens it from the channel bar. */
@RunWith(RobolectricTestRunner::class)
class HomeChannelsTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private fun openChannel(title: String) {
        AppHost.launchToMain(compose)
        compose.awaitText(title).performClick()
    }

    /** M2 + M4: the channel bar lists the server's channels; the first, a recommend feed, shows its cards. */
    @Test
    fun channelBarListsTheServersChannelsAndOpensOnTheRecommendFeed() {
        AppHost.launchToMain(compose)
        listOf("推荐", "漫剧", "女生", "男生", "发现", "更新").forEach { compose.awaitText(it) }
        compose.awaitText("星河彼岸的约定")
    }

    /** M3: a mixed channel shows its modules; "查看全部" opens the module's work list. */
    @Test
    fun mixedChannelShowsModulesAndViewAllOpensTheWorkList() {
        openChannel("女生")
        compose.awaitText("女生精选")
        compose.scrollToText("女生爱看")
        compose.scrollToText("查看全部").performClick()
        val entry = compose.awaitRoute("work_list")
        assertEquals("301", entry.arguments?.getString("moduleId"))
    }

    /** M5: the updates channel opens on today and lists the serializing works updated today only. */
    @Test
    fun updatesChannelListsTodaysUpdates() {
        openChannel("更新")
        compose.awaitText("今天")
        compose.awaitText("星河彼岸的约定")
        assertFalse(compose.shows("剑破苍穹录"))
    }

    /** M6: the discovery channel shows its king-kong entries and the work grid; an entry opens its page. */
    @Test
    fun discoveryChannelShowsKingKongAndGrid() {
        openChannel("发现")
        compose.awaitText("排行")
        compose.awaitText("逆光少年")
        compose.awaitText("分类").performClick()
        compose.awaitRoute("primary_category")
    }

    /** M7: the waterfall channel lists the channel's dramas. */
    @Test
    fun waterfallChannelListsDramas() {
        openChannel("漫剧")
        compose.awaitText("剑破苍穹录 短剧")
        assertFalse(compose.shows("雾港疑案"))
    }

    /** When the channel list cannot be had, home falls back to the built-in channels (sample content). */
    @Test
    fun failedChannelLoadFallsBackToTheBuiltInChannels() {
        TabCache.clear()
        TestApi.server.on("GET", "api/home/channels") { throw ApiError("500", "服务繁忙") }
        try {
            AppHost.launchToMain(compose)
            compose.awaitText("发现")
            assertFalse(compose.shows("女生"))
            assertFalse(compose.shows("更新"))
        } finally {
            Routes.install(TestApi.server)
            TabCache.clear()
        }
    }
}
