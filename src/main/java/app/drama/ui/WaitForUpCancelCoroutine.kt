/*
 * Suspends until all pointers lift, returning null if a change is consumed first.
 */
package app.drama.ui

import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.ui.input.pointer.AwaitPointerEventScope

internal suspend fun AwaitPointerEventScope.WaitForUpCancelCoroutine() = waitForUpOrCancellation()
