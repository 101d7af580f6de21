/*
 * Predicate DramaLoadJob passes to first, letting through only an index of zero or more.
 */
package app.drama.ui

internal class PageIndexCheck : suspend (Int) -> Boolean {
    override suspend fun invoke(value: Int): Boolean {
        return value >= 0
    }
}
