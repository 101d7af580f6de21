package app.drama.ui

import androidx.compose.runtime.MutableState
import app.reading.BookshelfStore

internal class ResetFlagAction(
    private val flag: MutableState<Boolean>,
) {
    /**
     * Reload is called first, then the flag is written false.
     */
    suspend fun reset() {
        BookshelfStore.reload()
        flag.value = false
    }
}
