/*
 * Describes a drama work with its ordered episodes. In navigation, the fullscreen flag selects the
 * landscape sample URL, and recommendations can hold further works.
 */
package app.drama

data class DramaWork(
    val id: String,
    val title: String,
    val episodes: List<DramaEpisode>,
    val fullscreen: Boolean = false,
    val isAi: Boolean = false,
    val coverUrl: String = "",
    val tags: List<String> = emptyList(),
    val intro: String = "",
    val originalComic: DramaOriginalComic? = null,
    val recommendations: List<DramaWork> = emptyList(),
)
