package app.catalog2

import app.catalog.ProductWork

/**
 * 将后端精选作品（ProductWork）转换为阅读器精选展示模型。
 *
 * 规则：
 * - 使用 productId 作为阅读器 comicId，name 作为展示标题；
 * - productId 或 name 缺失或去空格后为空时返回 null。
 */
internal fun ProductWork.toFeaturedPick(): ReaderEndFeaturedPick? {
    // Both fields are trimmed; a blank productId or name drops the whole pick.
    val pid = productId?.trim()?.takeIf { it.isNotEmpty() } ?: return null
    val title = name?.trim()?.takeIf { it.isNotEmpty() } ?: return null
    return ReaderEndFeaturedPick(targetComicId = pid, displayTitle = title)
}
