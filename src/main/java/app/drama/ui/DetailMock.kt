/*
 * Immutable detail-page data combining a work's text fields, cover URL, serial status and episode
 * lists, where adaptDramas defaults to empty.
 */
package app.drama.ui

import app.drama.DramaEpisode

data class DetailMock(
    val workTitle: String,
    val author: String,
    val popularity: String,
    val collection: String,
    val tags: List<String>,
    val coverUrl: String,
    val intro: String,
    val serial: SerialStatus,
    val updatedChapterCount: String,
    val chapters: List<DramaEpisode>,
    val adaptDramas: List<DramaEpisode> = emptyList(),
)
