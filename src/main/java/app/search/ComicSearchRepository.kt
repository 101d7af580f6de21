/*
 * Builds a fixed in-memory catalog of 30 comics and answers hot lists, id lookups, keyword
 * searches and paged searches from it. searchComicsPage slices the result of searchComics, and
 * buildSuggestions merges result titles with extra texts into one deduplicated, ordered list.
 */
package app.search

import app.search2.SearchComicItem

internal object ComicSearchRepository {
    private val titles = listOf(
        "危险遭遇", "洁癖向导与变体哨兵", "星际旅人", "夏日重现", "深夜食堂外传", "风之谷传说",
        "月光下的异世界", "王牌御史", "狐妖小红娘", "一人之下", "全职高手", "魔道祖师",
        "天官赐福", "斗罗大陆", "斗破苍穹", "镇魂街", "镖人", "蝉女", "步天歌", "长歌行",
        "子不语", "南烟斋笔录", "大理寺日志", "罗小黑战记", "魁拔", "镇魂街", "少年歌行", "时光代理人"
    )
    private val tags = listOf("都市 纯爱", "科幻 冒险", "恋爱 校园", "悬疑 推理", "奇幻 热血", "古风 剧情", "搞笑 日常", "动作 战斗")
    /**
     * Titles and tags repeat by index modulo list size, so indices 28 and 29 reuse the first two
     * titles, and latestChapter runs from "1" to "30".
     */
    val comics = List(30) { index ->
        SearchComicItem(
            id = "comic_$index",
            title = titles[index % titles.size],
            intro = "简介：一段关于成长与羁绊的故事，情节紧凑引人入胜，一段关于成长与羁绊的故事，情节紧凑引人入胜，一段关于成长与羁绊的故事，情节紧凑引人入胜，适合追更。",
            categoryLine = tags[index % tags.size],
            latestChapter = (index % 300 + 1).toString(),
            coverImageUrl = "https://picsum.photos/seed/duke_search_$index/216/300"
        )
    }
    val defaultSuggestions = listOf(
        "危险的契约", "误吻危险弟弟", "星光下的危险邀约", "危险卧底", "危险便利店", "危险爆发", "危险遭遇",
        "洁癖向导与变体哨兵", "星际旅人", "夏日重现", "深夜食堂外传", "风之谷传说"
    )

    fun getHotComics() = comics.take(10)

    fun buildSuggestions(
        searchResults: List<SearchComicItem>,
        associationTexts: List<String>,
        excludeText: String?,
        limit: Int
    ): List<String> {
        if (limit <= 0) return emptyList()
        val seen = linkedSetOf<String>()
        // The first result is skipped, and a repeated title adds nothing. With limit 3 and results
        // A, B, C, D the list is B, C, D, which leaves no room for association texts.
        searchResults.drop(1).forEach { item ->
            if (seen.size < limit) seen.add(item.title)
        }
        // excludeText filters only the association texts, never the result titles.
        associationTexts.forEach { text ->
            if (seen.size < limit && text != excludeText) seen.add(text)
        }
        return seen.take(limit)
    }

    fun findComicById(id: String): SearchComicItem? = comics.firstOrNull { it.id == id }

    fun searchComics(query: String): List<SearchComicItem> {
        val keyword = query.trim()
        if (keyword.isEmpty()) return emptyList()
        return comics.filter { item ->
            item.title.contains(keyword, ignoreCase = true) ||
                item.categoryLine.contains(keyword, ignoreCase = true) ||
                item.intro.contains(keyword, ignoreCase = true)
        }
    }

    // 页码从 1 开始，返回当前页数据与结果总数
    fun searchComicsPage(query: String, page: Int, pageSize: Int): Pair<List<SearchComicItem>, Long> {
        val all = searchComics(query)
        // Pages below 1 count as page 1. With 25 hits and pageSize 10, page 3 returns 5 items and
        // page 4 returns an empty list, both with total 25.
        val index = (page - 1).coerceAtLeast(0) * pageSize
        if (index >= all.size) return emptyList<SearchComicItem>() to all.size.toLong()
        return all.drop(index).take(pageSize) to all.size.toLong()
    }
}
