package app.drama.ui

import app.reader.ComicGridItem

/**
 * 详情页数据：详情、猜你喜欢、收藏状态与连载状态
 */
data class DetailViewModel(
    val d: DetailMock,
    val guess: List<ComicGridItem>,
    val favorited: Boolean,
    val isSerializing: Int?
)
