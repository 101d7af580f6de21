/*
 * Function object that ignores its argument and always returns null.
 */
package app.drama.ui

private object NullReturningFunction : (Any?) -> Nothing? {

    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
