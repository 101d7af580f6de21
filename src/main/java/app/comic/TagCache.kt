/*
 * Resolves a selected tag label to the category id used for queries and caches tag lists per group
 * id in an unsynchronized map.
 */
package app.comic

import model.Tag

internal object TagCache {
    private val cache = mutableMapOf<String, List<Tag>>()

    fun prependAll(tags: List<Tag>): List<String> =
        listOf("全部") + tags.map { it.label }

    /**
     * Gives null for "全部", an empty label or a non-numeric id; an id of " 12 " gives 12.
     */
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
            // A label missing from the tag list falls back to the group's own id.
            tags.firstOrNull { it.label == selectedLabel }?.categoryId ?: groupCategoryId
        }

    /** Identifies the selected tag's list: its category id, or the group id for "全部". */
    fun resolveTagKey(
        groupCategoryId: String,
        tags: List<Tag>,
        selectedLabel: String,
    ): String =
        resolveCategoryId(groupCategoryId, tags, selectedLabel).ifEmpty { groupCategoryId }

    fun getCached(groupCategoryId: String): List<Tag>? =
        cache[groupCategoryId]

    fun putCached(groupCategoryId: String, tags: List<Tag>) {
        // Blank group ids are never stored, so getCached for them always returns null.
        if (groupCategoryId.isBlank()) return
        cache[groupCategoryId] = tags
    }
}
