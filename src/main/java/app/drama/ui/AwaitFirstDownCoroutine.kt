/*
 * Waits for the next pointer press, accepting one another handler has already consumed.
 */
package app.drama.ui

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.input.pointer.AwaitPointerEventScope

internal suspend fun AwaitPointerEventScope.AwaitFirstDownCoroutine() =
    awaitFirstDown(requireUnconsumed = false)
