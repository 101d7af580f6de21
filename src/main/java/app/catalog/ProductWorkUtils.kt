/*
 * Maps a ProductWork into two UI models: a grid item and a search card. Category text prefers the
 * names in categories and falls back to categoryName, trimmed, joined with spaces and capped at a
 * limit. A blank productId is replaced by an id built from the data class hash.
 */
package app.catalog

import app.reader.ComicGridItem
import app.search2.SearchComicItem

// Trimmed, non-empty category names; falls back to the single fallback name when there are none.
fun nonBlankNames(categories: List<ProductCategoryRef>?, fallback: String?): List<String> {
    // Null or whitespace-only names are dropped, so [" Action ", null, "  "] yields ["Action"].
    val names = categories.orEmpty()
        .map { it.categoryName?.trim().orEmpty() }
        .filter { it.isNotEmpty() }
    if (names.isNotEmpty()) return names

    val fallbackName = fallback?.trim().orEmpty()
    // The fallback is used only when no category entry has a usable name.
    return if (fallbackName.isEmpty()) emptyList() else listOf(fallbackName)
}

// Like nonBlankNames, but the fallback is split on whitespace and the result is capped at limit.
fun limitedNonBlankNames(categories: List<ProductCategoryRef>?, fallback: String?, limit: Int): List<String> {
    val names = categories.orEmpty()
        .map { it.categoryName?.trim().orEmpty() }
        .filter { it.isNotEmpty() }
    val result = names.ifEmpty {
        val fallbackName = fallback?.trim().orEmpty()
        if (fallbackName.isEmpty()) {
            emptyList()
        } else {
            // A fallback of "Action  Comedy" becomes ["Action", "Comedy"], whereas nonBlankNames
            // keeps it as one name.
            fallbackName.split(Regex("\\s+")).map { it.trim() }.filter { it.isNotEmpty() }
        }
    }
    // A negative limit is clamped to 0, because take throws on a negative count.
    return result.take(limit.coerceAtLeast(0))
}

fun ProductWork.getDisplayName(): String {
    val copy = recommendCopy?.trim().orEmpty()
    // A missing or whitespace-only recommendCopy falls back to the trimmed name. When both are
    // absent, the result is "".
    if (copy.isBlank()) {
        return name?.trim().orEmpty()
    }
    return copy
}

fun ProductWork.getCategoryNames(limit: Int): List<String> {
    // This uses the same clamp as limitedNonBlankNames, and the fallback is never split.
    return nonBlankNames(categories, categoryName).take(limit.coerceAtLeast(0))
}

fun ProductWork.getCategoryText(limit: Int): String {
    return getCategoryNames(limit).joinToString(separator = " ")
}

fun ProductWork.toListItemModel(limit: Int = Int.MAX_VALUE): ComicGridItem {
    // The data class hashCode comes from every property, so two id-less works with identical
    // content get the same id.
    val safeId = productId?.trim().orEmpty().ifEmpty { "unknown_${hashCode()}" }
    val title = name?.trim().orEmpty().ifBlank { "" }
    val category = getCategoryText(limit)
    // progressLine shows recommendCopy when present, not a reading progress.
    return ComicGridItem(
        id = safeId,
        title = title,
        categoryLine = category,
        progressLine = getDisplayName(),
        tag = badge.labelOfKind(),
        tagBrush = null,
        coverImageUrl = coverUrl?.trim().orEmpty(),
        comicId = safeId,
        productType = productType
    )
}

fun ProductWork.toCardItemModel(limit: Int = Int.MAX_VALUE): SearchComicItem {
    val safeId = productId?.trim().orEmpty().ifEmpty { "unknown_${hashCode()}" }
    // Whole values print without a decimal point: 12.0 gives "12", while 12.5 stays "12.5".
    val chapter = chapterCount?.let { if (it == it.toLong().toDouble()) it.toLong().toString() else it.toString() }.orEmpty()
    // A null chapterCount shows as "--".
    val safeChapter = if (chapter.isBlank()) "--" else chapter

    val title = name?.trim().orEmpty().ifBlank { "" }
    // An empty intro falls back to the trimmed recommendCopy.
    val desc = intro?.trim().orEmpty().ifBlank {
        recommendCopy?.trim().orEmpty()
    }
    val category = getCategoryText(limit)
    return SearchComicItem(
        id = safeId,
        title = title,
        intro = desc,
        categoryLine = category,
        latestChapter = safeChapter,
        coverImageUrl = coverUrl?.trim().orEmpty(),
        isSerializing = isSerializing,
        productType = productType
    )
}
