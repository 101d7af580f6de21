/*
 * Calls the lambda the state holds when invoked, so later state updates take effect.
 */
package app.drama.ui

internal class SecondStateCallback(private val callbackState: androidx.compose.runtime.State<() -> Unit>) : () -> Unit {
    override fun invoke() {
        callbackState.value.invoke()
    }
}
