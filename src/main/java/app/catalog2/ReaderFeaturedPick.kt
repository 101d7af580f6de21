package app.catalog2

import app.search.ComicSearchRepository
import kotlin.math.abs

/**
 * 阅读器尾页精选推荐：基于候选池稳定选取一条推荐。
 *
 * 稳定性策略：
 * - 以 sourceComicId 的 hashCode 作为 seed；
 * - 取绝对值后对列表大小取模，保证“同一本”在同一候选池下永远命中同一条推荐；
 * - 排除 id 等于 sourceComicId 的条目。
 */
internal fun pickFeaturedPick(sourceComicId: String): ReaderEndFeaturedPick? {
    // Filter before indexing so the modulo runs over the pool without the source comic.
    val comics = ComicSearchRepository.comics.filter { it.id != sourceComicId }
    if (comics.isEmpty()) return null
    // E.g. "a" hashes to 97; with 5 candidates the index is 97 % 5 = 2.
    val index = abs(sourceComicId.hashCode()) % comics.size
    val comic = comics[index]
    return ReaderEndFeaturedPick(
        targetComicId = comic.id,
        displayTitle = comic.title
    )
}

/**
 * 判断 comicId 是否“为奇数”。
 *
 * 策略：
 * - 约定 comicId 形如 `comic_<number>`；
 * - 去掉 `comic_` 前缀后解析为 Int；
 * - 若解析失败则返回 false。
 */
internal fun isOddComicId(comicId: String): Boolean {
    val idPart = comicId.removePrefix("comic_")
    val numeric = idPart.toIntOrNull() ?: return false
    return numeric % 2 == 1
}

internal suspend fun noopSuspend() {}
