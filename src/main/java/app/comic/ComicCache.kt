/*
 * Keeps in-memory state without synchronization: the last loaded category list and the selected
 * primary and secondary indexes, which both default to zero.
 */
package app.comic

import model.Category

internal object ComicCache {
    data class UiState(
        val primaryIndex: Int = 0,
        val secondaryIndex: Int = 0,
    )

    private var categories: List<Category>? = null
    private var state = UiState()

    fun clearCategories() {
        // With the list null again, CategoryLoader's next non-forced call fetches from the
        // service.
        categories = null
    }

    fun getCategories(): List<Category>? = categories

    fun getState(): UiState = state

    fun setCategories(categories: List<Category>) {
        this.categories = categories
    }

    fun setState(state: UiState) {
        this.state = state
    }
}
