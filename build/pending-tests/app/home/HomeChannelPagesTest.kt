package app.home

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import api.ApiClient
import api.callForData
import app.drama.ui.loadRecommendPage
import app.drama.ui.loadUpdatesPage
import feed.computePaging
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

/** M4–M6: each channel page's data, loaded through the page's own loader or call and mapped as the page shows it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HomeChannelPagesTest {
    private lateinit var api: ApiStandIn

    @Before
    fun setUp() {
        api = HomeStandIn.start(ApplicationProvider.getApplicationContext())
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
}
