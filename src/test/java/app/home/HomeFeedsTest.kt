package app.home

import android.app.Application
import api.ApiClient
import api.FeedService
import app.grid.HomeModule
import app.navigation.AppJumpRequest
import app.network.GsonProvider
import feed.computePaging
import feed.parseFeedPage
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import stubserver.ApiStandIn

/**
 * The home channel data through the app's API interfaces and mappers, against the API stand-in:
 * channel kinds (M2), a mixed channel's modules (M3) and a waterfall page (M7).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HomeFeedsTest {

    companion object {
        private lateinit var api: ApiStandIn
        private lateinit var retrofit: Retrofit

        @BeforeClass @JvmStatic
        fun startStandIn() {
            api = ApiStandIn().start()
            retrofit = Retrofit.Builder().baseUrl(api.baseUrl).client(OkHttpClient())
                .addConverterFactory(GsonConverterFactory.create(GsonProvider.gson)).build()
        }

        @AfterClass @JvmStatic
        fun stopStandIn() = api.stop()
    }

    private val session get() = retrofit.create(ApiClient::class.java)

    /** M2: each channel object maps to a tab whose kind its channel code names. */
    @Test
    fun channelObjectsMapToTabKinds() = runBlocking {
        @Suppress("UNCHECKED_CAST")
        val raw = session.fetchChannels().data as List<Any?>
        val tabs = HomeChannelSource.getChannelsOrDefault(raw)

        assertEquals(listOf("推荐", "漫剧", "女生", "男生", "发现", "更新"), tabs.map { it.title })
        assertEquals(
            listOf(TabKind.Recommend, TabKind.Waterfall, TabKind.Mixed, TabKind.Mixed, TabKind.Discovery, TabKind.Updates),
            tabs.map { it.kind },
        )
        assertEquals(HomeChannelSource.channels, HomeChannelSource.getChannelsOrDefault(emptyList()))
    }

    /** M3: a mixed channel's modules become a banner and a 3-column grid whose "view all" opens the module's work list. */
    @Test
    fun mixedModulesMapToBannerAndGrid() = runBlocking {
        val jumps = ArrayList<AppJumpRequest>()
        val modules = session.fetchChannelModules("3").data!!.mapItems { jumps.add(it) }

        assertEquals(2, modules.size)
        assertEquals("星河彼岸的约定", (modules[0] as HomeModule.RecommendBanner).bookTitle)
        val grid = modules[1] as HomeModule.GridThreeColumn
        assertEquals(listOf("1001", "1003", "1004"), grid.cells.map { it.id }.sorted())
        grid.onViewAll()
        assertEquals("work_list", jumps.single().jumpType)
        assertEquals("301", jumps.single().jumpTarget)
        grid.onItemClick(grid.cells.first { it.id == "1003" })
        assertEquals("1", jumps.last().jumpType)
        assertEquals("1003", jumps.last().jumpTarget)
    }

    /** M7: a waterfall page holds the channel's dramas (product type 2), and paging stops after them. */
    @Test
    fun waterfallPageListsDramas() = runBlocking {
        val page = retrofit.create(FeedService::class.java).getWaterfallFeed("recommend_waterfall", 2, 1, 10, "", null).data!!
        val parsed = parseFeedPage(page.list)

        assertEquals("201", parsed.title)
        assertEquals(listOf("2001", "2002", "2003"), parsed.items.map { it.id }.sorted())
        assertTrue(parsed.items.all { it.work.productType == 2 })
        assertFalse(computePaging(parsed.items.size, 10, 0, parsed.items.size, parsed.total).first)
    }
}
