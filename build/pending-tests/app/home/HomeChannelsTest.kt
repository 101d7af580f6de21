package app.home

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.drama.ui.DramaListLoader
import app.drama.ui.LoadResult
import app.drama.ui.TabCache
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** M2: the home channel tabs load from fetchChannels into TabCache, each with the page kind its code names. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HomeChannelsTest {

    @Test
    fun channelsLoadIntoTabCacheWithTheirKinds() = runBlocking {
        HomeStandIn.start(ApplicationProvider.getApplicationContext())
        TabCache.clear()

        val result = DramaListLoader.load()

        assertTrue(result is LoadResult.Success)
        assertTrue(TabCache.isLoaded())
        val tabs = TabCache.getCachedTabs()!!
        assertEquals(listOf("推荐", "漫剧", "女生", "男生", "发现", "更新"), tabs.map { it.title })
        assertEquals(
            listOf(TabKind.Recommend, TabKind.Waterfall, TabKind.Mixed, TabKind.Mixed, TabKind.Discovery, TabKind.Updates),
            tabs.map { it.kind },
        )
        assertEquals("3", tabs[2].channelId)
        // An empty channel list falls back to the built-in channels, which carry no channel id.
        assertTrue(HomeChannelSource.getChannelsOrDefault(emptyList()).all { it.channelId.isEmpty() })
    }
}
