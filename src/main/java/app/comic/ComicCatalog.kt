/*
 * Generates comic grid pages locally, with no network calls: a fixed tag list for any non-empty
 * category id and pages whose titles, category lines, comic ids and cover URLs derive from a hash
 * of the filter inputs, so the same inputs always give the same page.
 */
package app.comic

import app.model.FilterType
import app.model.SortType
import app.reader.ComicGridItem

internal object ComicCatalog {
    val titles = listOf("纯白坠落", "向导迷途", "洁癖向导与变体哨兵", "星际旅人", "夏日重现", "深夜食堂外传", "风之谷传说", "月光下的异世界")
    val tags = listOf("纯爱 黑白漫", "纯爱 架空", "都市 恋爱", "冒险 彩色")

    fun getTags(categoryId: String): List<String> {
        require(categoryId.isNotEmpty())
        return listOf("全部", "纯爱", "言情", "ABO", "都市", "家庭", "西方", "灵异", "非人类", "合集", "悬疑", "校园", "恐怖", "玄幻", "古风", "仙侠", "重生", "穿越", "甜宠", "虐恋", "娱乐圈", "推理", "系统")
    }

    fun pageComics(
        categoryId: String,
        secondaryTag: String,
        status: FilterType,
        sort: SortType,
        page: Int,
    ): Pair<List<ComicGridItem>, Boolean> {
        val pageSize = 15
        // Six pages of 15 give a fixed total of 90 items.
        val total = pageSize * 6

        // Page 6 starts at index 90, so it and every later page return an empty list with no
        // further page.
        if (page * pageSize >= total) return emptyList<ComicGridItem>() to false

        val seed = "$categoryId|$secondaryTag|$status|$sort".hashCode()
        val start = page * pageSize
        val end = minOf(start + pageSize, total)

        val items = (start until end).map { index ->
            val key = (seed + index * 31) and 0x7fff
            val id = "sec_${categoryId}_${secondaryTag}_$index"
            val chapterId = "comic_${key % 30}"
            ComicGridItem(
                id = id,
                title = titles[key % titles.size],
                categoryLine = tags[key % tags.size],
                tag = null,
                tagBrush = null,
                coverImageUrl = "https://picsum.photos/seed/sec_${seed}_${index}/216/300",
                comicId = chapterId,
            )
        }
        // Reports whether another page follows; for page 5, end is 90, so this is false.
        return items to (end < total)
    }
}
