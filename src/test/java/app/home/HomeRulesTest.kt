package app.home

import app.catalog.AppGuessYouLikeDto
import app.catalog.ProductWork
import app.catalog2.GuessYouLikeLoader
import app.catalog2.GuessYouLikeRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

/** The rules the home channels and guess-you-like rest on. */
class HomeRulesTest {

    /** A channel's kind: type 1, then the tab id alone, then the code (unknown code stops there), then category, status, style. */
    @Test
    fun channelKindFollowsTheResolutionOrder() {
        assertEquals(TabKind.Mixed, TabInfo(type = 1, tabId = "recommend", channelCode = "update").toTabKind())
        assertEquals(TabKind.ComingSoon, TabInfo(tabId = "nope", channelCode = "update").toTabKind())
        assertEquals(TabKind.Updates, TabInfo(channelCode = " GX ").toTabKind())
        assertEquals(TabKind.ComingSoon, TabInfo(channelCode = "zzz", category = TabInfo.Category(name = "recommend")).toTabKind())
        assertEquals(TabKind.Recommend, TabInfo(category = TabInfo.Category(name = "Recommend"), status = "fx").toTabKind())
        assertEquals(TabKind.Discovery, TabInfo(category = TabInfo.Category(name = "other"), status = "fx").toTabKind())
        assertEquals(TabKind.ComingSoon, TabInfo(status = "whatever", style = 3).toTabKind())
        assertEquals(TabKind.Mixed, TabInfo(style = 3).toTabKind())
    }

    /** Raw channels are sorted by order then priority, untitled ones dropped; no channels at all gives the built-in ones. */
    @Test
    fun channelListIsSortedDropsUntitledAndFallsBack() {
        val raw = listOf(
            mapOf("channelName" to "更新", "channelCode" to "update", "sort" to 2, "channelId" to " 9 "),
            mapOf("channelCode" to "recommend", "sort" to 0),
            null,
            mapOf("name" to "发现", "priority" to 1, "channelCode" to "discover"),
        )
        val tabs = HomeChannelSource.getChannelsOrDefault(raw)
        assertEquals(listOf("发现", "更新"), tabs.map { it.title })
        assertEquals(listOf(TabKind.Discovery, TabKind.Updates), tabs.map { it.kind })
        assertEquals("9", tabs[1].channelId)
        assertEquals(HomeChannelSource.channels, HomeChannelSource.getChannelsOrDefault(listOf(null)))
    }

    /** The next guess-you-like batch: the server's index wins (not below 0); no more or nothing wraps to 0; else one on. */
    @Test
    fun nextGuessBatchIndex() {
        val some = listOf(ProductWork())
        assertEquals(0, GuessYouLikeRepository.computeNextIndex(AppGuessYouLikeDto(nextBatchIndex = -3), 5))
        assertEquals(4, GuessYouLikeRepository.computeNextIndex(AppGuessYouLikeDto(list = some, nextBatchIndex = 4, hasMore = false), 1))
        assertEquals(0, GuessYouLikeRepository.computeNextIndex(AppGuessYouLikeDto(list = some, hasMore = false), 2))
        assertEquals(0, GuessYouLikeRepository.computeNextIndex(AppGuessYouLikeDto(list = emptyList()), 2))
        assertEquals(3, GuessYouLikeRepository.computeNextIndex(AppGuessYouLikeDto(list = some), 2))
        assertThrows(IllegalStateException::class.java) { runBlocking { GuessYouLikeLoader().loadNextBatch() } }
    }
}
