/*
 * Invokes whatever lambda the state holds at call time, not at construction.
 */
package app.drama.ui

internal class FirstStateCallback(private val callbackState: androidx.compose.runtime.State<() -> Unit>) : () -> Unit {
    override fun invoke() {
        callbackState.value.invoke()
    }
}
