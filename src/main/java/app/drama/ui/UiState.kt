package app.drama.ui

/**
 * High-level rendering state of the page.
 */
sealed class UiState {
    /** Show spinner or skeleton. */
    data object Loading : UiState()

    /** Show the actual content. */
    data object Content : UiState()

    /** Show error placeholder; [isEmptyChannelList] hints whether list is empty vs refresh failed. */
    data class Failed(val isEmptyChannelList: Boolean, val detail: String?) : UiState()
}
