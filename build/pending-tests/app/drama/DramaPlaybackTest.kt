package app.drama

import android.app.Application
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import app.account.UserSession
import app.ads.PlaybackViewModel
import app.drama.ui.UnlockCoroutine
import app.network.HeaderInterceptor
import app.network.HttpClient
import app.network.RequestHeaders
import app.network.RetrofitHolder
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import android.os.Looper
import stubserver.ApiStandIn

/** The drama player's jobs through the app's own code against the API stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DramaPlaybackTest {

    private val context: Application get() = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() = DramaStandIn.install(context)

    /** D1: a drama opened by its product id resumes at its first episode, with a playable URL. */
    @Test
    fun playlistLoadsTheDramaWithItsEpisodes() = runBlocking {
        val content = PlaylistLoader.loadPlaylist(productId = 2001)

        assertEquals("2001", content.productId)
        assertEquals("2001001", content.chapterId)
        assertFalse(content.locked)
        assertTrue(content.videoUrl.startsWith(DramaStandIn.api.baseUrl))
        // The current episode and the next one, in order; the source comic comes along.
        assertEquals(listOf("2001001", "2001002"), content.episodes.map { it.id })
        assertEquals("1001", content.originalComic?.comicId)

        val viewModel = PlaybackViewModel()
        viewModel.loadContent(content)
        assertEquals(listOf("2001001", "2001002"), viewModel.works.single().episodes.map { it.id })
        assertEquals(content.videoUrl, viewModel.progressMap["2001001"]?.videoUrl)
    }

    /** D2: a signed-in viewer's playback position reaches the server, which resumes there. */
    @Test
    fun progressIsReportedAndResumed() = runBlocking {
        val token = DramaStandIn.api.state.login(2, null, null, "drama-progress-test", null, null, true).token
        UserSession.saveSession(context, token, null)
        try {
            val viewModel = PlaybackViewModel()
            viewModel.loadContent(PlaylistLoader.loadPlaylist(productId = 2002, episodeIndex = 2002002))
            // The page starts a record for the episode, then reports as it plays (4 s of 6).
            viewModel.reportEpisodeProgress(context, 2002, 2002002, 0, { 4 }, { 6 })
            viewModel.reportPlayback(context, false, { 4 }, { 6 })

            val key = "u:" + DramaStandIn.api.state.userByToken(token)!!.userId
            val deadline = System.currentTimeMillis() + 5_000
            while (DramaStandIn.api.state.progress[key]?.get(2002002L) == null && System.currentTimeMillis() < deadline) {
                Thread.sleep(50)
            }
            assertEquals(4, DramaStandIn.api.state.progress[key]?.get(2002002L))
            // Opening the drama again resumes the episode at the reported position.
            val resumed = PlaylistLoader.loadPlaylist(productId = 2002)
            assertEquals("2002002", resumed.chapterId)
            assertEquals(4000, resumed.startPositionMs)
        } finally {
            UserSession.clearSession(context)
        }
    }

    /** D3: a locked episode comes with its reward unlock; after the reward it refreshes playable. */
    @Test
    fun lockedEpisodeUnlocksByRewardAndRefreshes() {
        val viewModel = PlaybackViewModel()
        val locked = runBlocking { PlaylistLoader.loadPlaylist(productId = 2003, episodeIndex = 2003003) }
        assertTrue(locked.locked)
        assertEquals("", locked.videoUrl)
        viewModel.loadContent(locked)
        val block = viewModel.rewardBlock
        assertNotNull(block)
        assertEquals("2003003", block!!.episodeId)
        assertEquals(15, block.minWatchSeconds)

        // The page names the work of the shown episode before the unlock runs.
        viewModel.rewardWorkId = "2003"
        val busy = mutableStateOf(false)
        runBlocking { UnlockCoroutine(block, context, viewModel, busy).unlock() }
        assertNull(viewModel.rewardBlock)
        assertFalse(busy.value)

        // The refresh reloads the episode in the view model's scope.
        val deadline = System.currentTimeMillis() + 5_000
        while (viewModel.progressMap["2003003"]?.videoUrl.isNullOrBlank() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        assertTrue(viewModel.progressMap["2003003"]!!.videoUrl.startsWith(DramaStandIn.api.baseUrl))
        assertFalse(viewModel.works.single { it.id == "2003" }.episodes.single { it.id == "2003003" }.locked)
    }
}

/** One API stand-in per test class loader, with App.onCreate's network set-up pointed at it. */
private object DramaStandIn {
    val api: ApiStandIn by lazy { ApiStandIn().start() }
    private var installed = false

    fun install(context: Application) {
        if (installed) return
        installed = true
        HttpClient.configure {
            addInterceptor(HeaderInterceptor.lazyHeaderInterceptor(false) { RequestHeaders.requestHeaders(context) })
        }
        RetrofitHolder.install(HttpClient.client) { it.baseUrl = api.baseUrl }
    }
}
