package app.drama.ui

/** 作品条目数据模型 */
data class WorkTile(
    val id: String,
    val title: String,
    val coverUrl: String,
    val isFromShelfFavorite: Boolean,
) {}
