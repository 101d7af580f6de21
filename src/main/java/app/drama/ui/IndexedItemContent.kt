/*
 * Renders one category row of a lazy list. A tap on one of its tags opens the secondary category
 * screen for that tag. Rows are spaced apart.
 */
package app.drama.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import app.comic.TagCache
import app.navigation.AppRoutes
import model.Category
import model.CategoryMapper

class IndexedItemContent(
    private val items: List<Category>,
    private val controller: NavController,
    private val itemList: List<Category>,
) {
    @Composable
    fun composeItem(scope: androidx.compose.foundation.lazy.LazyItemScope, index: Int) {
        val category = items[index]
        val tags = CategoryMapper.tags(category)
        val categoryName = CategoryMapper.name(category)
        renderCategorySection(categoryName, tags) { tag ->
            val pageId = CategoryMapper.id(category)
            // Tapping a tag does nothing when the category has no id or a blank name.
            if (pageId === null) return@renderCategorySection
            val categoryTitle = CategoryMapper.name(category)
            if (categoryTitle.isBlank()) return@renderCategorySection
            // The tags are cached under the same id that becomes the route's group id, before
            // navigating.
            TagCache.putCached(pageId, tags)
            val route = AppRoutes.secondaryCategoryPath(
                groupCategoryId = pageId,
                groupTitle = categoryTitle,
                selectedTagId = tag.categoryId,
                selectedTagName = tag.label,
            )
            controller.navigate(route, SingleTopNavLambda)
        }
        // The spacer goes only between rows: with three entries in itemList, indexes 0 and 1 get
        // it and index 2 does not.
        if (index < itemList.lastIndex) {
            Spacer(Modifier.height(16.dp))
        }
    }
}
