/*
 * Robolectric test of SearchHistory as a keyword list kept newest first, trimmed, without repeats
 * and capped at 25 entries, read through getKeywords and emptied by clearHistory.
 */
package app.store

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SearchHistoryTest {
    private val context: Application = ApplicationProvider.getApplicationContext()

    @Test
    fun keepsNewestFirstWithoutRepeatsAndAtMost25() {
        (1..26).forEach { SearchHistory.addKeyword(context, "k$it") }
        // After 26 adds k1 has dropped off; k10 with spaces is trimmed and moved to the front
        // instead of copied, the blank entry adds nothing, so k2 is still the oldest.
        SearchHistory.addKeyword(context, " k10 ")
        SearchHistory.addKeyword(context, "   ")
        val keywords = SearchHistory.getKeywords(context)
        assertEquals(25, keywords.size)
        assertEquals(listOf("k10", "k26", "k25"), keywords.take(3))
        assertEquals(1, keywords.count { it == "k10" })
        assertEquals("k2", keywords.last())

        SearchHistory.clearHistory(context)
        assertEquals(emptyList<String>(), SearchHistory.getKeywords(context))
    }
}
