package app.browse

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import app.comics.shows
import app.comics.waitFor
import app.home.awaitRoute
import app.home.awaitText
import app.home.shows
import app.store.SearchHistory
import com.fendetra.view.App
import com.fendetra.view.AppHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import kotlinx.coroutines.test.StandardTestDispatcher
import androidx.compose.ui.test.ExperimentalTestApi
import kotlinx.coroutines.ExperimentalCoroutinesApi
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.TestApi

/** The browse pages, each opened inside the running app as its entries open it. */
@OptIn(ExperimentalCoroutinesApi::class, ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class BrowseJobsTest {
    @get:Rule
    val compose = createEmptyComposeRule(StandardTestDispatcher())

    private fun open(route: String) = AppHost.launchToMain(compose).also { AppHost.open(compose, route) }

    /** B1: a module's work list shows the module's works; the finished list only finished works. */
    @Test
    fun workListsShowTheModulesWorksAndTheFinishedWorks() {
        open("work_list/401/男生爱看")
        compose.awaitText("剑破苍穹录")
        assertFalse(compose.shows("凤鸣长安"))

        AppHost.open(compose, "work_list/finished/完结")
        compose.awaitText("凤鸣长安")
        assertFalse(compose.shows("剑破苍穹录"))
    }

    /** B2: primary categories: segments, groups and tags from the server; a tag opens its result list. */
    @Test
    fun primaryCategoriesOpenATagsResults() {
        open("primary_category")
        compose.awaitText("男生")
        compose.awaitText("都市").performClick()
        val entry = compose.awaitRoute("secondary_category")
        assertEquals("都市", entry.arguments?.getString("selectedName"))
        compose.awaitText("深夜便利店")
    }

    /** B3: a category's results follow the status filter. */
    @Test
    fun secondaryCategoryResultsFollowTheStatusFilter() {
        open("primary_category")
        compose.awaitText("都市").performClick()
        compose.awaitText("雾港疑案")
        compose.onNodeWithText("完结").performClick()
        compose.awaitText("深夜便利店")
        compose.waitUntil(5_000) { !compose.shows("雾港疑案") }
    }

    /** B4: rankings open on the slot's board; another board lists its own works. */
    @Test
    fun rankingsShowTheSlotsBoardAndSwitchBoards() {
        open("rankings?slotCode=girl")
        compose.awaitText("凤鸣长安")
        assertFalse(compose.shows("剑破苍穹录"))
        compose.awaitText("男生榜").performClick()
        compose.awaitText("剑破苍穹录")
        compose.waitUntil(5_000) { !compose.shows("凤鸣长安") }
    }

    /** B5: search shows the idle ad (stand-in placeholder) and hint keywords, finds works by keyword, keeps the keyword in the history, and clears it. */
    @Test
    fun searchFindsWorksAndKeepsHistory() {
        val context = ApplicationProvider.getApplicationContext<App>()
        SearchHistory.clearHistory(context)
        val scenario = open("search")
        compose.awaitText("热门搜索")
        compose.waitFor { var shown = false; scenario.onActivity { shown = it.shows("广告") }; shown }
        compose.awaitText("剑破苍穹录")

        compose.onNode(hasSetTextAction()).performTextInput("便利店")
        compose.onNodeWithText("搜索").performClick()
        compose.awaitText("深夜便利店", substring = true)
        assertEquals(1, synchronized(TestApi.server.state) { TestApi.server.state.searchCounts["便利店"] })

        compose.awaitText("×").performClick()
        compose.awaitText("搜索历史")
        compose.awaitText("便利店")
        compose.onNodeWithText("清空").performClick()
        compose.waitUntil(5_000) { !compose.shows("搜索历史") }
        assertEquals(emptyList<String>(), SearchHistory.getKeywords(context))
    }
}
