package app.drama.ui

/** Loaded catalog episodes with pagination metadata. */
internal data class DramaCatalogLoad(
    val episodes: List<DramaEpisode>,
    val total: Int,
    val hasMore: Boolean,
)
