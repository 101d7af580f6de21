/*
 * Ignores the item it receives and returns null on every call.
 */
package app.drama.ui

private class NullSpanMapper : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
