/*
 * Drops blank strings, including whitespace-only ones, before passing values on, by the same rule
 * as NonBlankCollector.
 */
package app.drama.ui

import kotlinx.coroutines.flow.FlowCollector

class SavedNonBlankCollector(
    private val downstream: FlowCollector<String>
) : FlowCollector<String> {
    /** 只向下游转发非空白字符串。 */
    override suspend fun emit(value: String) {
        if (!value.isBlank()) {
            downstream.emit(value)
        }
    }
}
