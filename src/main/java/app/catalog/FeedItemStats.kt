package app.catalog

/** The pictures a recommend card shows: its banner, its thumbnail and its image row. */
data class FeedItemStats(
    val bannerImageUrl: String,
    val thumbnailUrl: String,
    val imageUrls: List<String>,
)
