/*
 * Predicate passing only an index of zero or more, so a negative lookup result is rejected.
 */
package app.drama.ui

internal class ScrollIndexCheck : suspend (Int) -> Boolean {
    override suspend fun invoke(value: Int): Boolean {
        return value >= 0
    }
}
