package app.comic2

/**
 * Fixed comic lists reached by a route key: new comics and finished comics. listId is the work_list
 * module id, listTitle its default title.
 */
enum class CategoryInfo(val value: String, val listId: String, val listTitle: String) {
    NEW_COMIC("new_comic", "newComic", "新漫"),
    FINISHED("finished", "finished", "完结");

    companion object {
        /** Matches a route key against value or listId, ignoring case and surrounding blanks. */
        fun find(key: String?): CategoryInfo? {
            val k = key?.trim()?.takeIf { it.isNotEmpty() } ?: return null
            return entries.firstOrNull { it.value.equals(k, ignoreCase = true) || it.listId.equals(k, ignoreCase = true) }
        }

        /** The list shown by a work_list module id; null for ordinary modules. */
        fun fromModuleId(moduleId: String?): CategoryInfo? = entries.firstOrNull { it.listId == moduleId }
    }
}
