/*
 * Reloads the category list and sets the loading and error state around the call. On success, both
 * indexes reset to zero.
 */
package app.drama.ui

import api.errorMessage
import app.comic.CategoryLoader
import model.Category

internal suspend fun loadPagesLambda(
    loadingFlag: androidx.compose.runtime.MutableState<Boolean>,
    errorState: androidx.compose.runtime.MutableState<String?>,
    loadingState: androidx.compose.runtime.MutableState<List<Category>>,
    pageIndexState: androidx.compose.runtime.MutableIntState,
    loadedIndexState: androidx.compose.runtime.MutableIntState,
) {
    loadingFlag.value = true
    errorState.value = null
    try {
        val list = CategoryLoader.loadCategories(true)
        loadingState.value = list
        pageIndexState.intValue = 0
        loadedIndexState.intValue = 0
    } catch (e: Throwable) {
        errorState.value = e.errorMessage()
        loadingState.value = emptyList()
    }
    loadingFlag.value = false
}
