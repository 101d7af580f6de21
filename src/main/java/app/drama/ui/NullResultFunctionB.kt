package app.drama.ui

/**
 * A shared function object that ignores its argument and always returns null.
 */
internal object NullResultFunctionB : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
