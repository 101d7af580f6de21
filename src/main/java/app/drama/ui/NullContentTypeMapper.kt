/*
 * Content-type lambda that ignores its item and always returns null.
 */
package app.drama.ui

private class NullContentTypeMapper : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
