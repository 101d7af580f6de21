package model

/**
 * Reads the category tree: names, ids, children and the tags of a group.
 */
object CategoryMapper {
    /** Drops nodes that carry neither an id nor a name, at every level. */
    fun toCategories(list: List<Category>): List<Category> =
        list.filter { id(it) != null || label(it) != null }
            .map { it.copy(children = it.children?.let(::toCategories)) }

    fun children(category: Category): List<Category> = category.children.orEmpty()

    fun id(category: Category): String? = category.id?.trim()?.takeIf { it.isNotEmpty() }

    fun name(category: Category): String = category.name?.trim().orEmpty()

    /** The trimmed name, or null when it is blank. */
    fun label(category: Category): String? = name(category).takeIf { it.isNotEmpty() }

    /** Shown for a group without a name: its id, or "分类" when it has none either. */
    fun fallbackLabel(category: Category): String = id(category) ?: "分类"

    /** The group's children as tags; a child without an id or a name is left out. */
    fun tags(category: Category): List<Tag> =
        children(category).mapNotNull { child ->
            val id = id(child) ?: return@mapNotNull null
            val label = label(child) ?: return@mapNotNull null
            Tag(categoryId = id, label = label)
        }
}
