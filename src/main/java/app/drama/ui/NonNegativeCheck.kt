/*
 * A suspending predicate that returns true for zero and positive values and false for negatives.
 */
package app.drama.ui

/**
 * 非负校验谓词。
 */
internal class NonNegativeCheck : suspend (Int) -> Boolean {
    override suspend fun invoke(value: Int): Boolean {
        return value >= 0
    }
}
