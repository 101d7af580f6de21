package app.comic

import app.category.Tag

internal object TagCache {
    private val cache = mutableMapOf<String, List<Tag>>()

    fun prependAll(tags: List<Tag>): List<String> =
        listOf("全部") + tags.map { it.label }

    fun parseCategoryId(
        groupCategoryId: String,
        tags: List<Tag>,
        selectedLabel: String,
    ): Long? =
        resolveCategoryId(groupCategoryId, tags, selectedLabel)
            .trim()
            .takeIf { it.isNotEmpty() }
            ?.toLongOrNull()

    fun resolveCategoryId(
        groupCategoryId: String,
        tags: List<Tag>,
        selectedLabel: String,
    ): String =
        if (selectedLabel == "全部" || selectedLabel.isEmpty()) {
            ""
        } else {
            // A label not in tags falls back to the group id.
            tags.firstOrNull { it.label == selectedLabel }?.categoryId ?: groupCategoryId
        }

    fun getCached(groupCategoryId: String): List<Tag>? =
        cache[groupCategoryId]

    fun putCached(groupCategoryId: String, tags: List<Tag>) {
        // Blank group ids are never cached.
        if (groupCategoryId.isBlank()) return
        cache[groupCategoryId] = tags
    }
}
