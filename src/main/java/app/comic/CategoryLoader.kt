/*
 * Returns the category list, using the ComicCache copy unless a refresh is forced, otherwise
 * fetching from the device service, mapping the result and caching it.
 */
package app.comic

import api.ApiCalls
import api.ApiResults
import api.ServiceLocator
import model.Category
import model.CategoryMapper

internal object CategoryLoader {
    suspend fun loadCategories(forceRefresh: Boolean): List<Category> {
        if (!forceRefresh) {
            // A null cache falls through to the fetch, so the first call always hits the service.
            ComicCache.getCategories()?.let { return it }
        }
        val list = ApiCalls.callAndMapErrors {
            ApiResults.requireList(ServiceLocator.getDeviceService().fetchCategories())
        }
        val categories = CategoryMapper.toCategories(list)
        ComicCache.setCategories(categories)
        return categories
    }
}
