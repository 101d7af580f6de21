/*
 * Singleton callback that ignores its argument and always returns null.
 */
package app.drama.ui

private object NoOpCallback : (Any?) -> Nothing? {
    override fun invoke(value: Any?): Nothing? = null
}
