/*
 * Converts catalog ProductWork and home AppHomeTabBarBookItem records into WorkListItem rows for
 * comic lists. Both mappers send the author name and a status code through buildStatusText to form
 * a single author line.
 */
package app.comic2

import app.catalog.ProductWork
import app.catalog.getCategoryText
import app.home.AppHomeTabBarBookItem
import app.home.getAuthor
import app.home.getBestTitle
import app.home.getCategory
import app.home.getChapterCount
import app.home.getDescription
import app.home.getSourceName
import app.home.getStatusCode
import app.home.getTitle
import app.worklist.WorkListItem

/**
 * 漫画模块专用映射方法
 */

fun buildStatusText(name: String?, status: Int?): String {
    // Status codes 1, 2 and 3 map to labels, and any other code, null included, maps to none. For
    // example, (" Ann ", 2) gives "Ann · 已完结", (null, 3) gives "休刊" and (" ", 9) gives an empty
    // string.
    val n = name?.trim().orEmpty()
    val s = when (status) {
        1 -> "连载中"
        2 -> "已完结"
        3 -> "休刊"
        else -> null
    }
    return when {
        n.isNotEmpty() && s != null -> "$n · $s"
        n.isNotEmpty() -> n
        s != null -> s
        else -> ""
    }
}

/** 漫画默认：作者与连载状态合并，放作者区；分类区仅标签 */
fun ProductWork.toComicItem(): WorkListItem {
    val raw = productId?.trim().orEmpty()
    // A blank productId falls back to a key built from this object's hashCode, so id and listKey
    // are never empty.
    val stableId = if (raw.isEmpty()) "unknown_${hashCode()}" else raw
    val title = name?.trim().orEmpty()
    // Uses the trimmed intro when it is non-empty, otherwise the trimmed recommendCopy, and an
    // empty string if both are missing.
    val desc = intro?.trim().orEmpty().ifEmpty { recommendCopy?.trim().orEmpty() }
    val authorPrimary = buildStatusText(this.author, isSerializing)
    val category = getCategoryText(2)
    val cover = coverUrl?.trim().orEmpty()
    return WorkListItem(
        id = stableId,
        listKey = stableId,
        title = title,
        intro = desc,
        authorStatusLine = authorPrimary,
        categoryLine = category,
        coverImageUrl = cover,
        productType = productType
    )
}

/** 搜索/模块列表等 API 返回 */
fun AppHomeTabBarBookItem.toSearchComicItem(): WorkListItem? {
    // Returns null when either title getter yields null, which makes fetchComicPage skip the
    // record through mapNotNull.
    val bestTitle = getBestTitle() ?: return null
    val title = getTitle() ?: return null
    // listKey prefers a non-blank trimmed moduleItemId and otherwise reuses bestTitle, which is
    // the same value as id.
    val apiId = moduleItemId?.trim()?.takeIf { it.isNotEmpty() } ?: bestTitle
    return WorkListItem(
        id = bestTitle,
        listKey = apiId,
        title = title,
        intro = getDescription(),
        authorStatusLine = buildStatusText(getAuthor(), getStatusCode()),
        categoryLine = getCategory(),
        coverImageUrl = getSourceName(),
        productType = getChapterCount(),
    )
}
