/*
 * Groups an episode's detail with optional neighbours and an optional appended work.
 */
package app.drama

data class DramaEpisodeAround(
    val previous: DramaEpisodeDetail?,
    val current: DramaEpisodeDetail,
    val next: DramaEpisodeDetail?,
    val appendedWork: DramaWork? = null
)
