/*
 * Suspending check that returns true only when the string is non-null.
 */
package app.drama.ui

private class NonNullStringSuspend {

    suspend operator fun invoke(value: String?): Boolean {
        return value != null
    }
}
