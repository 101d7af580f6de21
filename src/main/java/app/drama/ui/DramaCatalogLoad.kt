package app.drama.ui

import app.drama.DramaEpisode

/** Loaded catalog episodes with pagination metadata. */
internal data class DramaCatalogLoad(
    val episodes: List<DramaEpisode>,
    val total: Int,
    val hasMore: Boolean,
)
