package model

/**
 * A selectable tag of a category group: the category id it filters by and the label shown.
 */
data class Tag(
    val categoryId: String,
    val label: String,
)
