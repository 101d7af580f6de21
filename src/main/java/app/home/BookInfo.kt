/*
 * Derives display text, ids, cover URLs and jump types for home tab book items and modules. Each
 * getter takes the first trimmed, non-empty value from an ordered list of candidate fields, and
 * the nested product is usually checked before the item's own fields. Several getters build on
 * others: displayName and resolvedTypeAndTarget fall back to bestTitle, authorStatusSubheader
 * combines processedAuthor, statusText and inlineCategoriesText, and resolveMoreTitle reads
 * resolvedSectionName.
 */
package app.home

import app.catalog.getCategoryText
import app.catalog.nonBlankNames

/**
 * Returns the first non-blank trimmed identifier, in this order: product id, item productId,
 * comicId, bookId, moduleItemId, extra productId, then the action's jump target. It is null when
 * none is set and the product check below does not match.
 */
internal val AppHomeTabBarBookItem.bestTitle: String?
    get() {
        product?.productId?.trim()?.takeIf(String::isNotEmpty)?.let { return it }
        productId?.trim()?.takeIf(String::isNotEmpty)?.let { return it }
        comicId?.trim()?.takeIf(String::isNotEmpty)?.let { return it }
        bookId?.trim()?.takeIf(String::isNotEmpty)?.let { return it }
        moduleItemId?.trim()?.takeIf(String::isNotEmpty)?.let { return it }
        extra?.productId?.toString()?.trim()?.takeIf(String::isNotEmpty)?.let { return it }
        action?.jumpTarget?.trim()?.takeIf(String::isNotEmpty)?.let { return it }
        // This is only reached when the action's target is blank, so hardJumpTarget here comes
        // from the item's own jumpTarget, while the action's type still outranks the item's type.
        val risJumpType = action?.jumpType?.trim()?.lowercase()
            ?: jumpType?.trim()?.lowercase()
        val hardJumpTarget = action?.jumpTarget?.trim()?.takeIf(String::isNotEmpty)
            ?: jumpTarget?.trim()?.takeIf(String::isNotEmpty)
        // The item's own jump target only counts when it jumps to a product
        if (risJumpType == "product" && !hardJumpTarget.isNullOrBlank()) {
            return hardJumpTarget
        }
        return null
    }

internal val AppHomeTabBarBookItem.processedAuthor: String?
    get() = product?.author?.trim()?.takeIf(String::isNotEmpty)
        ?: author?.trim()?.takeIf(String::isNotEmpty)

internal val AppHomeTabBarBookItem.resolvedSerialStatus: Int?
    get() = product?.isSerializing ?: isSerializing

/**
 * Maps status codes 1 to 3 to labels. Any other value, including null, gives an empty string,
 * which authorStatusSubheader then leaves out.
 */
internal val AppHomeTabBarBookItem.statusText: String
    get() = when (resolvedSerialStatus) {
        1 -> "连载"
        2 -> "完结"
        3 -> "火热"
        else -> ""
    }

/**
 * Tries the product's category text first, then up to two names from categories and categoryLine
 * joined by a space, then categoryName, then subtitle, and ends at an empty string.
 */
internal val AppHomeTabBarBookItem.inlineCategoriesText: String
    get() {
        product?.getCategoryText(2).orEmpty().takeIf(String::isNotEmpty)?.let { return it }
        val categories = nonBlankNames(categories, categoryLine)
            .take(2)
            .joinToString(" ")
        if (categories.isNotEmpty()) return categories
        return categoryName?.trim()?.takeIf(String::isNotEmpty)
            ?: subtitle?.trim().orEmpty()
    }

internal val AppHomeTabBarBookItem.authorStatusSubheader: Pair<String, String>
    get() {
        // A blank author falls back to a fixed placeholder, so the first part is never empty; for
        // example, author "A" with status 1 gives "A·" followed by the label for 1.
        val authorName = processedAuthor.orEmpty().ifBlank { "未知作者" }
        val status = statusText
        val statusString = if (status.isNotEmpty()) "$authorName·$status" else authorName
        return statusString to inlineCategoriesText
    }

internal val AppHomeTabBarBookItem.titleText: String?
    get() = product?.name?.trim()?.takeIf(String::isNotEmpty)
        ?: title?.trim()?.takeIf(String::isNotEmpty)
        ?: name?.trim()?.takeIf(String::isNotEmpty)
        ?: bookName?.trim()?.takeIf(String::isNotEmpty)

/**
 * Checks the product's recommendation copy, the item summary, both intros and the item's own copy,
 * then desc, and returns an empty string rather than null.
 */
internal val AppHomeTabBarBookItem.summaryText: String
    get() = product?.recommendCopy?.trim()?.takeIf(String::isNotEmpty)
        ?: summary?.trim()?.takeIf(String::isNotEmpty)
        ?: product?.intro?.trim()?.takeIf(String::isNotEmpty)
        ?: intro?.trim()?.takeIf(String::isNotEmpty)
        ?: recommendCopy?.trim()?.takeIf(String::isNotEmpty)
        ?: desc?.trim().orEmpty()

/**
 * Puts both intros and the subtitle ahead of summaryText, whose chain then covers the remaining
 * fields.
 */
internal val AppHomeTabBarBookItem.descriptionText: String
    get() = product?.intro?.trim()
        ?.takeIf(String::isNotEmpty)
        ?: intro?.trim()?.takeIf(String::isNotEmpty)
        ?: subtitle?.trim()?.takeIf(String::isNotEmpty)
        ?: summaryText

internal val AppHomeTabBarBookItem.resolvedTypeAndTarget: Pair<String?, String?>
    get() {
        // Without an explicit jump type, the type follows from which id the item carries
        val type = action?.jumpType?.trim()?.takeIf(String::isNotEmpty)
            ?: jumpType?.trim()?.takeIf(String::isNotEmpty)
            ?: when {
                !comicId.isNullOrBlank() -> "comic"
                !productId.isNullOrBlank() || product != null -> "product"
                else -> null
            }
        // Falls back to bestTitle, so an item with only a comicId resolves to "comic" paired with
        // that id.
        val target = action?.jumpTarget?.trim()?.takeIf(String::isNotEmpty)
            ?: jumpTarget?.trim()?.takeIf(String::isNotEmpty)
            ?: bestTitle
        return type to target
    }

internal val AppHomeTabBarBookItem.previewImagesFromData: List<String>
    get() = (previewImages ?: emptyList())
        .mapNotNull { it.trim().takeIf(String::isNotEmpty) }

/**
 * The product's count wins whenever it is non-null, even if the item's own count differs.
 */
internal val AppHomeTabBarBookItem.resolvedChapterCount: Int?
    get() = (product?.chapterCount ?: chapterCount)?.toInt()

internal val AppHomeTabBarBookItem.resolvedCoverUrl: String
    get() = product?.coverUrl?.trim()?.takeIf(String::isNotEmpty)
        ?: cover?.trim()?.takeIf(String::isNotEmpty)
        ?: horizontalCover?.trim()?.takeIf(String::isNotEmpty)
        ?: coverUrl?.trim()?.takeIf(String::isNotEmpty)
        ?: imageUrl?.trim().orEmpty()

/**
 * Checks imageUrl first, whereas resolvedCoverUrl checks it last.
 */
internal val AppHomeTabBarBookItem.displayCoverUrl: String
    get() = imageUrl?.trim()?.takeIf(String::isNotEmpty)
        ?: resolvedCoverUrl

internal val AppHomeTabBarBookItem.subjectName: String?
    get() = title?.trim()
        ?.takeIf(String::isNotEmpty)
        ?: slotCode?.trim()?.takeIf(String::isNotEmpty)

internal val AppHomeTabBarBookItem.subjectKey: String?
    get() = slotCode?.trim()?.takeIf(String::isNotEmpty)
        ?: extra?.slotCode?.trim()?.takeIf(String::isNotEmpty)

internal val AppHomeTabBarBookItem.displayName: String?
    get() = bestTitle ?: subjectName

/**
 * Returns the more-link target or the header title when either is present. Otherwise topic,
 * channel and work_list sections, matched case-insensitively, reuse moduleKey, and other sections
 * give null.
 */
internal fun AppHomeTabBarModuleItem.resolveMoreTitle(moduleKey: String): String? {
    val resolvedTitle = moreJumpTarget?.trim()
        ?.takeIf(String::isNotEmpty)
        ?: header?.detail?.title?.trim()?.takeIf(String::isNotEmpty)
    if (!resolvedTitle.isNullOrBlank()) return resolvedTitle
    return when (resolvedSectionName?.lowercase()) {
        "topic", "channel", "work_list" -> moduleKey
        else -> null
    }
}

/**
 * The more jump type outranks the header's section name.
 */
internal val AppHomeTabBarModuleItem.resolvedSectionName: String?
    get() = moreJumpType?.trim()?.takeIf(String::isNotEmpty)
        ?: header?.detail?.sectionName?.trim()?.takeIf(String::isNotEmpty)
