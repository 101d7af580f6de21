/*
 * Key lambda that ignores its item and returns null for every input.
 */
package app.drama.ui

private class NullItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
