package app.drama.ui

import android.app.Activity
import android.app.Application
import android.os.Looper
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import api.ApiException
import app.account.UserSession
import app.ads.BannerScheduleViewModel
import app.ads.ChapterStateViewModel
import app.ads.ComicDetailViewModel
import app.ads.NativeAdSlotViewModel
import app.catalog.DayType
import app.catalog2.CatalogRepository
import app.catalog2.SearchRepository
import app.network.ErrorMapper
import app.network.HeaderInterceptor
import app.network.HttpClient
import app.network.ReportApi
import app.network.RequestHeaders
import app.network.RetrofitHolder
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubserver.ApiStandIn

/** The comic jobs (detail, catalog, reader, unlock, end page, report) against the API stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ComicJobsTest {
    private val context: Application = ApplicationProvider.getApplicationContext()
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private companion object {
        /** One stand-in per test JVM: the app's services bind to the first Retrofit they see. */
        val standIn: ApiStandIn by lazy {
            ApiStandIn().start().also { System.setProperty("app.api.baseUrl", it.baseUrl) }
        }
    }

    init {
        standIn
        val app = context
        HttpClient.configure { addInterceptor(HeaderInterceptor.lazyHeaderInterceptor(false) { RequestHeaders.requestHeaders(app) }) }
        RetrofitHolder.install(HttpClient.client) {}
    }

    private class Reader {
        val chapterState = ChapterStateViewModel()
        val banner = BannerScheduleViewModel()
        val chapterMap = HashMap<String, ChapterCache>()
        val pager = mutableStateOf(0)
        val pagerKey = mutableStateOf<String?>(null)
        val chapterIdx = mutableStateOf(0)
        val lastKnownIdx = mutableIntStateOf(0)
    }

    private suspend fun Reader.load(activity: Activity, productId: Long, chapterRef: String): Any? = coroutineScopeOf {
        readerLoadCoroutine(chapterRef, productId, chapterState, productId.toString(), true, it, chapterMap, pager, pagerKey,
            activity, activity, "comic_reader/$productId", banner, chapterIdx, "", lastKnownIdx)
    }

    private suspend fun <T> coroutineScopeOf(block: suspend (kotlinx.coroutines.CoroutineScope) -> T): T =
        kotlinx.coroutines.coroutineScope { block(this) }

    @Test
    fun readerReadsTwoChaptersThenMeetsTheMembershipGate() = runBlocking {
        val r = Reader()
        val first = r.load(activity, 1003, "1003003") as BlockingAdState.Ready
        assertEquals(3, first.slice.urls.size)
        val second = r.load(activity, 1003, first.slice.nextChapterId!!) as BlockingAdState.Ready
        assertEquals("1003004", second.slice.chapterId)
        assertEquals("1003003", second.slice.prevChapterId)

        // chapter 5 is for members only: the gate is named and nothing more is counted as read
        val gate = r.load(activity, 1003, second.slice.nextChapterId!!)
        assertTrue(gate is BlockingAdState.Paywall)
        assertEquals("1003005", r.pagerKey.value)
        assertEquals(2, r.chapterState.readCount)
        assertTrue(r.chapterMap["1003005"]!!.state is BlockingAdState.Paywall)

        // the listed rows: a heading and the pages of each chapter
        val rows = buildReaderRows(listOf(first.slice, second.slice), "", false)
        assertEquals(2 + first.slice.urls.size + second.slice.urls.size, rows.size)
    }

    @Test
    fun rewardVideoUnlocksTheBlockedChapter() = runBlocking {
        val r = Reader()
        val blocked = r.load(activity, 1001, "1001007") as BlockingAdState.Blocked
        assertEquals(10, blocked.minWatchSeconds)
        assertTrue(blocked.slice.urls.isEmpty())
        // watched too briefly: not unlocked
        assertFalse(CatalogRepository.isFavorite(blocked.requestId, 3))

        val submitting = mutableStateOf(false)
        val block = ReaderBlockingAdState(r.pagerKey.value!!, blocked.requestId, blocked.minWatchSeconds)
        coroutineScopeOf { scope ->
            UnlockTask(block, activity, submitting, r.chapterMap, HashSet(), r.chapterState, 1001L, "1001", true, scope,
                r.pagerKey, r.pager, activity, "comic_reader/1001", r.banner, r.chapterIdx, "", mutableStateOf(emptyList()),
                mutableStateOf(false), true, r.lastKnownIdx, false, NativeAdSlotViewModel(), mutableStateOf(-1),
                mutableIntStateOf(0), mutableStateOf(false), mutableStateOf(false)).invoke(scope)
        }
        assertNull(r.pagerKey.value)
        val unlocked = r.chapterMap["1001007"]!!.state as BlockingAdState.Ready
        assertTrue(unlocked.slice.urls.isNotEmpty())
        assertFalse(submitting.value)
    }

    @Test
    fun detailAndCatalogShowTheWork() = runBlocking {
        val detail = mutableStateOf<DetailViewModel?>(null)
        val favoriting = mutableStateOf(true)
        loadChapterAsync("1001", detail, favoriting)
        val d = detail.value!!
        assertEquals("星河彼岸的约定", d.d.workTitle)
        assertEquals(12, d.d.chapters.size)
        assertEquals(SerialStatus.Ongoing, d.d.serial)
        assertFalse(favoriting.value)

        // newest first, five a page; member chapters are locked for a guest
        val page1 = SearchRepository.fetchSearchPage("1001", 1, 5, "DESC")!!
        assertEquals(listOf("1001012", "1001011", "1001010", "1001009", "1001008"), page1.items.map { it.id })
        assertTrue(page1.hasMore)
        assertEquals(true, page1.items.first().locked)
        val page3 = SearchRepository.fetchSearchPage("1001", 3, 5, "DESC")!!
        assertEquals(2, page3.items.size)
        assertFalse(page3.hasMore)
        assertTrue(page3.items.last().isFree)
    }

    @Test
    fun endPagePicksAComicAndFillsGuessYouLike() {
        val vm = ComicDetailViewModel()
        vm.fetchComic("")
        vm.refreshChapters("1003")
        val deadline = System.currentTimeMillis() + 10_000
        while ((vm.detailState == null || vm.chaptersState.isEmpty()) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertNotNull(vm.detailState)
        assertTrue(vm.detailState!!.displayTitle.isNotBlank())
        assertTrue(vm.chaptersState.isNotEmpty())
        assertFalse(vm.errorState)
    }

    @Test
    fun reportNeedsSignInAndRefusesADuplicate() = runBlocking {
        try {
            ReportApi.submit(1002, DayType.Infringement, "画面抄袭")
            fail("a guest cannot report")
        } catch (e: ApiException) {
            assertEquals("", e.apiCode)
        }
        val token = standIn.state.login(2, null, null, "comic-report-test", null, null, true).token
        UserSession.saveSession(context, token, null)
        try {
            ReportApi.submit(1002, DayType.Infringement, "画面抄袭")
            assertEquals(1, standIn.state.reports.count { it.productId == 1002L && it.type == DayType.Infringement.code })
            try {
                ReportApi.submit(1002, DayType.Infringement, "画面抄袭")
                fail("the same report twice")
            } catch (e: ApiException) {
                val mapped = ErrorMapper.map(e)
                assertTrue(mapped.isAlert())
                assertEquals(ErrorMapper.ErrorAction.None, mapped.action())
            }
            // a work that does not exist closes the page
            try {
                ReportApi.submit(999999, DayType.Other, "不存在")
                fail("no such work")
            } catch (e: ApiException) {
                assertEquals(ErrorMapper.ErrorAction.ClosePanel, ErrorMapper.map(e).action())
            }
        } finally {
            UserSession.clearSession(context)
        }
    }
}
