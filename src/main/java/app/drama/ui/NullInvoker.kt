/*
 * A shared function object that ignores its argument and always returns null.
 */
package app.drama.ui

object NullInvoker : (Any?) -> Nothing? {
    override fun invoke(value: Any?): Nothing? {
        return null as Nothing?
    }
}
