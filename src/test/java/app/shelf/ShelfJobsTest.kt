package app.shelf

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import app.comics.Viewer
import app.comics.waitFor
import app.comics.waitForDescription
import app.comics.waitForText
import com.fendetra.view.AppHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import androidx.compose.ui.test.ExperimentalTestApi
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.User

/** The bookshelf jobs H1–H4, from the app's start. */
@OptIn(ExperimentalCoroutinesApi::class, ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class ShelfJobsTest {
    @get:Rule
    val compose = createEmptyComposeRule(StandardTestDispatcher())

    private val state get() = Viewer.state

    /** A signed-in user who has read the first chapter of [ids] (history) and shelved [shelved]. */
    private fun reader(tag: String, ids: List<Long>, shelved: List<Long>): User {
        val user = Viewer.signIn(tag)
        ids.forEach { state.recordRead(user, state.chapters.getValue(it * 1000 + 1)) }
        shelved.forEach { state.addToShelf(user, it) }
        return user
    }

    private fun openShelfTab() {
        AppHost.launchToMain(compose)
        compose.onNodeWithText("书架").performClick()
    }

    /** H1: "收藏" on the detail page puts the work on the server's shelf; tapping again takes it off. */
    @Test
    fun detailFavoriteAddsAndRemoves() {
        val user = Viewer.signIn("favorite")
        AppHost.launchToMain(compose)
        AppHost.open(compose, "comic_detail/1005")
        compose.waitForText("逆光少年")
        compose.onNodeWithText("收藏").performClick()
        compose.waitFor { state.onShelf(user, 1005) }
        compose.waitForText("已收藏")

        compose.onNodeWithText("已收藏").performClick()
        compose.waitFor { !state.onShelf(user, 1005) }
        compose.waitForText("收藏")
    }

    /** H1 in the reader: the share sheet's "加入书架" puts the work on the server's shelf; the reader then knows it is shelved. */
    @Test
    fun readerShareSheetAddsToShelf() {
        val user = Viewer.signIn("readershelf")
        AppHost.launchToMain(compose)
        AppHost.open(compose, "comic_reader/1005?chapterId=1005001")
        compose.waitForDescription("第1页", substring = true)
        compose.onAllNodesWithContentDescription("第1页", substring = true).onFirst().performClick()
        compose.waitForText("分享")
        compose.onNodeWithText("分享").performClick()
        compose.waitForText("加入书架")
        compose.onNodeWithText("加入书架").performClick()
        compose.waitFor { state.onShelf(user, 1005) }

        compose.onNodeWithText("分享").performClick()
        compose.waitForText("复制链接")
        compose.onNodeWithText("加入书架").assertDoesNotExist()
    }

    /** H2: the bookshelf tab lists the shelf, and its history sub-tab the works read ("加入书架" shelves one); a tap opens the work. */
    @Test
    fun bookshelfTabShowsShelfAndHistory() {
        val user = reader("tab", ids = listOf(1006), shelved = listOf(1002))
        openShelfTab()
        compose.waitForText("剑破苍穹录")
        assertTrue(compose.onAllNodesWithText("雾港疑案").fetchSemanticsNodes().isEmpty())

        compose.onNodeWithText("历史").performClick()
        compose.waitForText("雾港疑案")
        compose.onNodeWithText("加入书架").performClick()
        compose.waitFor { state.onShelf(user, 1006) }
        compose.onNodeWithText("雾港疑案").performClick()
        compose.waitFor { Viewer.route()?.startsWith("comic_detail/") == true }
        assertEquals("1006", AppHost.nav().currentBackStackEntry?.arguments?.getString("comicId"))
    }

    /** H3: the shelf's "编辑" page deletes the picked works on the server and closes. */
    @Test
    fun bookshelfEditDeletesSelected() {
        val user = reader("shelfedit", ids = emptyList(), shelved = listOf(1001, 1004))
        openShelfTab()
        compose.waitForText("凤鸣长安")
        compose.onNodeWithText("编辑").performClick()
        compose.waitFor { Viewer.route() == "bookshelf_edit" }
        compose.waitFor { compose.onAllNodesWithText("全选").fetchSemanticsNodes().size == 1 && compose.onAllNodesWithText("凤鸣长安").fetchSemanticsNodes().size == 1 }
        compose.onNodeWithText("凤鸣长安").performClick()
        compose.waitForText("已选择1项")
        compose.onNodeWithText("删除").performClick()
        compose.onNodeWithText("确定").performClick()

        compose.waitFor { Viewer.route() == "main" }
        assertEquals(setOf(1001L), state.shelf(user).keys)
        assertTrue(compose.onAllNodesWithText("凤鸣长安").fetchSemanticsNodes().isEmpty())
    }

    /** H4: the history's "编辑" page deletes the picked records on the server and closes; the history tab then settles. */
    @Test
    fun historyEditDeletesSelected() {
        val user = reader("historyedit", ids = listOf(1003, 1005), shelved = emptyList())
        openShelfTab()
        compose.onNodeWithText("历史").performClick()
        compose.waitForText("深夜便利店")
        compose.onNodeWithText("编辑").performClick()
        compose.waitFor { Viewer.route() == "history_edit" }
        compose.waitFor { compose.onAllNodesWithText("全选").fetchSemanticsNodes().size == 1 }
        compose.onNodeWithText("全选").performClick()
        compose.waitForText("已选择2项")
        compose.onNodeWithText("删除").performClick()
        compose.onNodeWithText("确定").performClick()

        compose.waitFor { Viewer.route() == "main" }
        assertTrue(state.history(user).isEmpty())
        // Back on the history tab it reloads once and settles (Compose gets idle).
        compose.onNodeWithText("历史").performClick()
        compose.waitForIdle()
        assertFalse(compose.onAllNodesWithText("深夜便利店").fetchSemanticsNodes().isNotEmpty())
    }
}
