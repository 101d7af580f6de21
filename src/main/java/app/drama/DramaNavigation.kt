/*
 * Builds the previous, current and next episode details around a chosen episode by flattening
 * every work's episodes, in order, into one list of work and episode pairs. toEpisodeItem turns
 * each pair into a detail whose video URL depends only on the work's fullscreen flag. When the
 * current pair is the last one, the next slot comes from DramaCatalog.pickNewWork, and that work
 * is returned as appendedWork.
 */
package app.drama

fun toEpisodeItem(work: DramaWork, episode: DramaEpisode): DramaEpisodeDetail {
    return DramaEpisodeDetail(
        workId = work.id,
        workTitle = work.title,
        fullscreen = work.fullscreen,
        episode = episode,
        videoUrl = sampleVideoUrl(work.fullscreen),
    )
}

fun buildEpisodeNavigation(
    works: List<DramaWork>,
    workId: String,
    episodeId: String,
): DramaEpisodeAround {
    val all = works.flatMap { work ->
        work.episodes.map { episode -> work to episode }
    }
    // indexOfFirst gives -1 when nothing matches, and coerceAtLeast turns that into 0. With three
    // pairs and an unknown id, previous is null and next is the second pair.
    val currentIndex = all.indexOfFirst { it.first.id == workId && it.second.id == episodeId }.coerceAtLeast(0)
    // An unmatched id falls back to the first pair, and previous and next are taken around it.
    val current = all.getOrNull(currentIndex) ?: all.first()
    val currentWork = current.first
    val currentEpisode = current.second
    val previous = all.getOrNull(currentIndex - 1)
    val next = all.getOrNull(currentIndex + 1)
    // A following pair exists in the flattened list, so no work is appended.
    if (next != null) {
        return DramaEpisodeAround(
            previous = previous?.let { toEpisodeItem(it.first, it.second) },
            current = toEpisodeItem(currentWork, currentEpisode),
            next = toEpisodeItem(next.first, next.second),
        )
    }

    // Past the last episode: continue with a work picked from the known work ids.
    val targetWork = DramaCatalog.pickNewWork(works.map { it.id }.toSet())
    val targetEpisode = targetWork.episodes.first()
    return DramaEpisodeAround(
        previous = previous?.let { toEpisodeItem(it.first, it.second) },
        current = toEpisodeItem(currentWork, currentEpisode),
        next = toEpisodeItem(targetWork, targetEpisode),
        appendedWork = targetWork,
    )
}
