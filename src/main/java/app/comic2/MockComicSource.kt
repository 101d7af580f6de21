/*
 * Generates deterministic placeholder comic pages. Each index in a fixed 90-item range is hashed
 * with the module id to pick a title, synopsis, author line and tag line from the lists below, and
 * the module id and index also form a cover image seed. loadMockPage returns up to 15 items and
 * whether more remain.
 */
package app.comic2

import app.worklist.WorkListItem

internal object MockComicSource {
    val titles = listOf(
        "情感里的陷阱",
        "洁癖向导与变体哨兵",
        "星际旅人",
        "夏日重现",
        "深夜食堂外传",
        "风之谷传说",
        "月光下的异世界",
        "王牌御史",
    )

    val synopses = listOf(
        "简介：一段关于成长与羁绊的故事，情节紧凑引人入胜，适合追更。一段关于成长与羁绊的故事，情节紧凑引人入胜，适合追更。一段关于成长与羁绊的故事，情节紧凑引人入胜，适合追更。可展示多行并在末尾省略。",
        "都市背景下的细腻情感刻画，角色立体，剧情反转不断，值得一读再读。",
        "科幻与日常交织，画风稳定，周更稳定，读者口碑持续走高。",
    )

    val authorLines = listOf(
        "EZGV · 连载中",
        "漫画猫 · 已完结",
        "原作者 · 连载中",
    )

    val tagLines = listOf(
        "纯爱 校园",
        "都市 纯爱",
        "科幻 冒险",
        "恋爱 日常",
    )

    private const val PAGE_SIZE_FOR_MOCK = 15

    /** 占位总条数：上滑最多加载到此处后停止加载 */
    private const val MAX_MOCK_TOTAL = 90

    fun loadMockPage(moduleId: String, pageIndex: Int): Pair<List<WorkListItem>, Boolean> {
        // Pages hold 15 items each: page 0 covers 0..14 and page 5 covers 75..89. Page 6 starts at
        // 90, so it returns an empty list with hasMore false.
        val startGlobal = pageIndex * PAGE_SIZE_FOR_MOCK
        if (startGlobal >= MAX_MOCK_TOTAL) return emptyList<WorkListItem>() to false
        val salt = moduleId.hashCode()
        val endExclusive = minOf(startGlobal + PAGE_SIZE_FOR_MOCK, MAX_MOCK_TOTAL)
        val items = (startGlobal until endExclusive).map { k ->
            val h = (salt + k * 17) and 0x7FFF
            val t = titles[h % titles.size]
            val synopsis = synopses[h % synopses.size]
            val authorsLine = authorLines[h % authorLines.size]
            val cat = tagLines[h % tagLines.size]
            // The seed includes the module id and the global index, so each item gets a stable,
            // distinct placeholder cover.
            val seed = "duke_wl_${moduleId}_$k"
            val cover = "https://picsum.photos/seed/$seed/216/300"
            WorkListItem(
                id = "${moduleId}_$k",
                title = t,
                intro = synopsis,
                authorStatusLine = authorsLine,
                categoryLine = cat,
                coverImageUrl = cover,
            )
        }
        // This is false on the page that ends at 90, e.g. page 5, so the caller can stop loading
        // there.
        val hasMore = endExclusive < MAX_MOCK_TOTAL
        return items to hasMore
    }
}
