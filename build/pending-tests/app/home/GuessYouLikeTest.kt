package app.home

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.catalog2.GuessYouLikeLoader
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubserver.Work
import java.time.LocalDateTime

/** M9: "换一批" asks for the batch the previous answer named and moves on. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GuessYouLikeTest {

    @Test
    fun nextBatchPagesOnAndWraps() = runBlocking {
        val api = HomeStandIn.start(ApplicationProvider.getApplicationContext())
        // Six more comics in the stand-in's catalogue, so the 12 candidates make two batches of six.
        val extra = (1..6).map { i -> extraComic(3000L + i) }
        extra.forEach { api.state.works[it.id] = it }
        try {
            val loader = GuessYouLikeLoader()
            val first = loader.loadInitial()
            assertEquals(1, loader.guessNextBatchIndex)

            val second = loader.loadNextBatch()
            assertEquals(1, second.batchIndex)
            assertEquals(6, second.list!!.size)
            assertTrue(first.list!!.map { it.productId }.intersect(second.list!!.map { it.productId }.toSet()).isEmpty())

            // The last batch has no more, so the next "换一批" starts again from batch 0.
            assertEquals(0, loader.guessNextBatchIndex)
            val third = loader.loadNextBatch()
            assertEquals(first.list!!.map { it.productId }, third.list!!.map { it.productId })
        } finally {
            extra.forEach { api.state.works.remove(it.id) }
        }
    }

    private fun extraComic(id: Long): Work {
        val now = LocalDateTime.now()
        return Work(
            id = id, type = 1, name = "作品$id", author = "作者", intro = "", recommendCopy = "", categoryIds = emptyList(),
            audience = "girl", status = 2, hot = false, youth = false, readCount = 1, collectCount = 1, score = "8.0",
            listed = now.minusDays(100), updated = now.minusDays(100), baseReads = emptyMap(), screenType = 1, isAi = 0,
            sourceComicId = null, adaptDramaIds = emptyList(),
        )
    }
}
