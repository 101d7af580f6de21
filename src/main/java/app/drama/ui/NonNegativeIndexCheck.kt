/*
 * Predicate that accepts an index of zero or more, so a negative result keeps waiting.
 */
package app.drama.ui

internal class NonNegativeIndexCheck : suspend (Int) -> Boolean {
    override suspend fun invoke(value: Int): Boolean {
        return value >= 0
    }
}
