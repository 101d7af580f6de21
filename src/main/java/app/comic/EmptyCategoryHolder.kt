package app.comic

import model.Category

/** The category list shown where nothing is loaded: preview renders use it in place of the network. */
internal object EmptyCategoryHolder {
    fun categories(): List<Category> = emptyList()
}
