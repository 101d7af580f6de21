package app.home

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import api.ApiClient
import api.callForData
import app.drama.ui.loadRecommendPage
import app.drama.ui.loadUpdatesPage
import app.grid.HomeModule
import app.navigation.AppJumpRequest
import feed.computePaging
import feed.parseFeedPage
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubserver.ApiStandIn
import ui.page.mixed.loadMixedModules

/** M3–M7: each channel page's data, loaded through the page's own loader or call and mapped as the page shows it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HomeChannelPagesTest {
    private lateinit var api: ApiStandIn

    @Before
    fun setUp() {
        api = HomeStandIn.start(ApplicationProvider.getApplicationContext())
    }

    /** M3: a mixed channel's modules become a banner and a 3-column grid whose "view all" opens the module's work list. */
    @Test
    fun mixedChannelModulesMapToBannerAndGrid() = runBlocking {
        val jumps = ArrayList<AppJumpRequest>()
        val modules = loadMixedModules("3", forceRemote = true).mapItems { jumps.add(it) }

        assertEquals(2, modules.size)
        val banner = modules[0] as HomeModule.RecommendBanner
        assertEquals("星河彼岸的约定", banner.bookTitle)
        val grid = modules[1] as HomeModule.GridThreeColumn
        assertEquals(listOf("1001", "1003", "1004"), grid.cells.map { it.id }.sorted())
        grid.onViewAll()
        assertEquals("work_list", jumps.single().jumpType)
        assertEquals("301", jumps.single().jumpTarget)
        // The cached list is served again without a request.
        assertEquals(ChannelModuleCache.getModules("3"), loadMixedModules("3", forceRemote = false))
    }

    /** M4: the recommend channel's first page lists the banner and feed works once each and names its feed module. */
    @Test
    fun recommendFeedFirstPage() = runBlocking {
        val slice = loadRecommendPage("1", page = 1, feedModuleId = null, offset = 0)

        assertEquals("103", slice.feedModuleId)
        val ids = slice.items.map { it.productId }
        assertEquals(ids.distinct(), ids)
        assertTrue(ids.containsAll(listOf("1001", "1002", "2001", "1004", "1005", "1006")))
        assertEquals(6L, slice.total)
    }

    /** M5: the updates channel lists the serializing works last updated on the asked weekday. */
    @Test
    fun updatesListTheDaysSerializingWorks() = runBlocking {
        val today = api.state.today().dayOfWeek
        val (items, total) = loadUpdatesPage(today, 1)

        assertTrue(items.any { it.productId == "1001" })
        assertTrue(items.all { it.isSerializing == 1 })
        assertEquals(items.size.toLong(), total)
    }

    /** M6: the discovery feed gives the king-kong entries and the work grid; paging stops at the last work. */
    @Test
    fun discoveryFeedGivesKingKongAndGrid() = runBlocking {
        val data = callForData { ApiClient.discoveryApi().fetchDiscoveryFeed("5", 4, 1, 15, "", null) }
        val slice = data.modules!!.buildDiscoverySlice()

        assertEquals(listOf("分类", "排行", "新作", "完结"), slice.kingKong.map { it.category })
        assertEquals(listOf("4", "4", "4", "4"), slice.kingKong.map { it.type })
        assertEquals("502", slice.feedModuleId)
        assertEquals(6, slice.comics.size)
        assertFalse(computePaging(slice.comics.size, 15, 0, slice.comics.size, slice.total).first)
    }

    /** M7: the waterfall channel's page holds the dramas, each opening as a drama (product type 2). */
    @Test
    fun waterfallPageListsDramas() = runBlocking {
        val page = callForData { ApiClient.feedService.getWaterfallFeed("recommend_waterfall", 2, 1, 10, "", null) }
        val parsed = parseFeedPage(page.list)

        assertEquals("201", parsed.title)
        assertEquals(listOf("2001", "2002", "2003"), parsed.items.map { it.id }.sorted())
        assertTrue(parsed.items.all { it.work.productType == 2 })
        assertEquals(3L, parsed.total)
    }
}
