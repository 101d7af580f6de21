package app.comics

import android.content.ClipboardManager
import android.content.Context
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.hasScrollToKeyAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performScrollToKey
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import app.ads.NativeAdSlotViewModel
import app.ads.NativeAdState
import app.account.UserSession
import com.fendetra.view.AppHost
import com.velrilio.adscope.BzNativeExpressAdData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import androidx.compose.ui.test.ExperimentalTestApi
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.ReadEvent
import stubserver.Report

/** The comic jobs C1–C7, each from the app's start through the page's route. */
@OptIn(ExperimentalCoroutinesApi::class, ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class ComicJobsTest {
    @get:Rule
    val compose = createEmptyComposeRule(StandardTestDispatcher())

    private val state get() = Viewer.state

    /** C1: the detail page shows the work from the server; "开始阅读" opens the reader at chapter 1. */
    @Test
    fun detailShowsTheWorkAndStartsReading() {
        AppHost.launchToMain(compose)
        AppHost.open(compose, "comic_detail/1001")
        compose.waitForText("连载中 · 共12话")
        compose.onAllNodesWithText("星河彼岸的约定").onFirst().assertExists()

        compose.onNodeWithText("开始阅读").performClick()
        compose.waitFor { Viewer.route()?.startsWith("comic_reader/") == true }
        assertEquals("1001", AppHost.nav().currentBackStackEntry?.arguments?.getString("comicId"))
    }

    /** C2: the catalog lists the chapters, turns the order around, and opens a picked chapter. */
    @Test
    fun catalogListsTurnsAndOpensAChapter() {
        val user = Viewer.signIn("catalog")
        AppHost.launchToMain(compose)
        AppHost.open(compose, "comic_catalog/1002")
        compose.waitForText("第1话 残剑", substring = true)
        compose.onNodeWithText("正序").performClick()
        compose.waitForText("第10话 剑心通明", substring = true)
        compose.onNodeWithText("倒序").assertExists()

        compose.onNodeWithText("第10话 剑心通明", substring = true).performClick()
        compose.waitFor { Viewer.route()?.startsWith("comic_reader/") == true }
        assertEquals("1002010", AppHost.nav().currentBackStackEntry?.arguments?.getString("chapterId"))
        compose.waitForText("开通会员", substring = true)
        assertTrue(state.history(user)[1002L] == null)
    }

    /** C3: a free chapter's pages show and the read reaches the server's history; "下一话" goes on. */
    @Test
    fun readerShowsAChapterAndGoesToTheNext() {
        val user = Viewer.signIn("reader")
        AppHost.launchToMain(compose)
        AppHost.open(compose, "comic_reader/1005?chapterId=1005001")
        compose.waitForDescription("第1页", substring = true)
        compose.waitFor { state.history(user)[1005L]?.readChapters?.contains(1005001L) == true }

        compose.onAllNodesWithContentDescription("第1页", substring = true).onFirst().performClick()
        compose.waitForText("下一话")
        compose.onNodeWithText("下一话").performClick()
        compose.waitFor { state.history(user)[1005L]?.readChapters?.contains(1005002L) == true }
    }

    /** C4: an ad chapter is blocked; the reward video (stand-in), once closed, unlocks it on the server. */
    @Test
    fun rewardVideoUnlocksABlockedChapter() {
        val user = Viewer.signIn("unlock")
        val scenario = AppHost.launchToMain(compose)
        AppHost.open(compose, "comic_reader/1006?chapterId=1006004")
        compose.waitForText("看一段小视频可免费阅读")
        compose.onNodeWithText("立即解锁").performClick()

        compose.waitFor { var shown = false; scenario.onActivity { shown = it.viewsWhere { v -> v.contentDescription == "ad_close" }.isNotEmpty() }; shown }
        scenario.onActivity { it.viewsWhere { v -> v.contentDescription == "ad_close" }.first().performClick() }
        compose.waitFor { state.history(user)[1006L]?.readChapters?.contains(1006004L) == true }
        compose.waitForDescription("第1页", substring = true)
        assertTrue(compose.onAllNodesWithText("看一段小视频可免费阅读").fetchSemanticsNodes().isEmpty())
    }

    /** AD4 in the reader: a chapter's end slot loads through the custom adapter that the ad SDK's local strategy names (NativeAdAdapter, Beizi stand-in) and is drawn. */
    @Test
    fun chapterEndAdFillsThroughTheCustomAdapter() {
        val scenario = AppHost.launchToMain(compose)
        AppHost.open(compose, "comic_reader/1005?chapterId=1005001")
        compose.waitForDescription("第1页", substring = true)
        val slots = ViewModelProvider(AppHost.nav().currentBackStackEntry!!)[NativeAdSlotViewModel::class.java]
        compose.waitFor { (slots.getSlotState(NativeAdSlotViewModel.buildKey("comic_reader/1005", "1005001")) as? NativeAdState.Ready)?.data is BzNativeExpressAdData }
        compose.onNode(hasScrollToKeyAction()).performScrollToKey("feed_1005001")
        compose.waitFor { var shown = false; scenario.onActivity { shown = it.shows("广告") }; shown }
        // The slot is the chapter's last row, so the reader appends the next chapter; the test ends once it is listed.
        compose.waitForText("第2话 转校")
    }

    /** C5: the end page names the finished work and goes back to its detail. */
    @Test
    fun endPageOffersTheWayBackToTheDetail() {
        AppHost.launchToMain(compose)
        AppHost.open(compose, "comic_reader_end/1003?finishedChapterId=1003008")
        compose.waitForText("你已读完最新一话，作者正在努力更新中")
        compose.waitForText("精选推荐")
        compose.onNodeWithText("返回详情").performClick()
        compose.waitFor { Viewer.route()?.startsWith("comic_detail/") == true }
    }

    /** C6: a signed-in user reports a work; the server stores the type and reason. */
    @Test
    fun reportReachesTheServer() {
        val user = Viewer.signIn("report")
        AppHost.launchToMain(compose)
        AppHost.open(compose, "comic_report/1002")
        compose.waitForText("侵权抄袭")
        compose.onNodeWithText("侵权抄袭").performClick()
        compose.onNode(hasSetTextAction()).performTextInput("画面抄袭")
        compose.onNodeWithText("提交").performClick()
        compose.waitFor { state.reports.any { it.userId == user.userId } }
        val report = state.reports.single { it.userId == user.userId }
        assertEquals(1002L, report.productId)
        assertEquals(4, report.type)
        assertEquals("画面抄袭", report.text)
        compose.waitFor { Viewer.route() == "main" }
    }

    /** C7: the detail's share sheet copies the work's link and leads to the report page. */
    @Test
    fun shareSheetCopiesTheLinkAndOpensTheReport() {
        Viewer.signIn("share")
        AppHost.launchToMain(compose)
        AppHost.open(compose, "comic_detail/1004")
        compose.waitForText("凤鸣长安")
        compose.onNodeWithText("分享").performClick()
        compose.waitForText("复制链接")
        compose.onNodeWithText("复制链接").performClick()
        val clip = ApplicationProvider.getApplicationContext<Context>().getSystemService(ClipboardManager::class.java)!!.primaryClip
        assertTrue(clip!!.getItemAt(0).text.toString().endsWith("/share/comic/1004"))

        compose.onNodeWithText("分享").performClick()
        compose.waitForText("举报")
        compose.onNodeWithText("举报").performClick()
        compose.waitFor { Viewer.route() == "comic_report/{comicId}" }
    }

    /** The reader's gates: a member-only chapter offers membership, an unknown work closes the reader, a guest past the limit is sent to sign in. */
    @Test
    fun readerGatesLeadToMembershipBackOrLogin() {
        Viewer.signIn("gates")
        AppHost.launchToMain(compose)
        AppHost.open(compose, "comic_reader/1003?chapterId=1003005")
        compose.waitForText("该章节需要开通会员后阅读")
        compose.onNodeWithText("开通会员").performClick()
        compose.waitFor { Viewer.route() == "membership" }

        compose.runOnIdle { AppHost.nav().popBackStack("main", false) }
        AppHost.open(compose, "comic_reader/999999")
        compose.waitFor { Viewer.route() == "main" }

        UserSession.clearSession(ApplicationProvider.getApplicationContext())
        AppHost.open(compose, "comic_reader/1004?chapterId=1004001")
        compose.waitFor { state.readLog.any { it.userId == null && it.chapterId == 1004001L } }
        val guest = state.readLog.last { it.userId == null && it.chapterId == 1004001L }.viewerKey
        (1..5).forEach { state.readLog.add(ReadEvent(guest, null, 1006000L + it, 1006, state.now())) }
        compose.runOnIdle { AppHost.nav().popBackStack("main", false) }
        AppHost.open(compose, "comic_reader/1005?chapterId=1005003")
        compose.waitForText("游客最多阅读", substring = true)
        compose.onNodeWithText("去登录").performClick()
        compose.waitFor { Viewer.route()?.startsWith("login") == true }
    }

    /** A report the server refuses (the same one twice) is shown in a dialog, and the page stays. */
    @Test
    fun repeatedReportIsRefusedInADialog() {
        val user = Viewer.signIn("report2")
        state.reports.add(Report(user.userId, 1003, 6, "错别字", null))
        AppHost.launchToMain(compose)
        AppHost.open(compose, "comic_report/1003")
        compose.waitForText("内容错误")
        compose.onNodeWithText("内容错误").performClick()
        compose.onNode(hasSetTextAction()).performTextInput("错别字")
        compose.onNodeWithText("提交").performClick()
        compose.waitForText("您已提交过相同的举报，请勿重复提交")
        assertEquals("comic_report/{comicId}", Viewer.route())
        assertEquals(1, state.reports.count { it.userId == user.userId })
    }
}
