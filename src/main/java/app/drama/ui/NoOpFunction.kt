/*
 * A shared single-argument function that ignores its input and always returns null.
 */
package app.drama.ui

object NoOpFunction : Function1<Any?, Nothing?> {
    override fun invoke(p1: Any?): Nothing? {
        return null
    }

}
