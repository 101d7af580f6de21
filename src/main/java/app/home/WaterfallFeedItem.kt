package app.home

import app.reader.ComicGridItem

/** 瀑布流卡片：标签、推荐语与作品信息。 */
data class WaterfallFeedItem(
    val id: String,
    val recommendCopy: String,
    val categories: List<String>,
    val work: ComicGridItem,
)
