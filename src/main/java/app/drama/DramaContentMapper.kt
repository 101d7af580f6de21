/*
 * Converts a drama response into the RenvaLorContent used for playback and offers helpers over
 * that result. toContent splits the next episode by product. One from the same work joins the
 * episode list. One from another work becomes followingWork with its own video URL. Lock state
 * comes from isLockedByAd throughout, mergeEpisodes combines episode lists, and toEpisodeMap
 * builds per-chapter details from episodeVideos.
 */
package app.drama

import renvalor.dto.DramaDto
import renvalor.dto.EpisodeDto

fun DramaDto.toContent(
    fallbackProductId: String,
): RenvaLorContent {
    // A blank or missing product id falls back to the caller's id, and the next-episode
    // comparisons below use this resolved value.
    val productId = this.productId?.trim().orEmpty().ifBlank { fallbackProductId }
    val currentEpisodeId = this.episode?.chapterId?.trim().orEmpty()
    val rawNextProductId = this.nextEpisode?.productId?.trim().orEmpty()
    val rawNextEpisode =
        this.nextEpisode.takeIf { rawNextProductId.isEmpty() || rawNextProductId == productId }
    // 下一集属于其他作品时，作为后续作品
    val followingEpisode =
        this.nextEpisode.takeIf { rawNextProductId.isNotEmpty() && rawNextProductId != productId }
    // Episodes without a chapter id are dropped, and on duplicate ids the first in prev, current,
    // next order is kept. The list is then ordered by chapter number, so missing or non-positive
    // numbers sort first as 0.
    val episodes =
        listOfNotNull(this.prevEpisode, this.episode, rawNextEpisode)
            .mapNotNull { it.toEpisode() }
            .distinctBy { it.id }
            .sortedBy { it.index }
    // Only back-fills the chapter name when the response's own name is blank; it is null when the
    // current id is empty or not listed.
    val currentEpisode = episodes.firstOrNull { it.id == currentEpisodeId }
    return RenvaLorContent(
        productId = productId,
        title = this.name?.trim().orEmpty(),
        coverUrl = this.coverUrl?.trim().orEmpty(),
        intro = this.intro?.trim().orEmpty(),
        tags = this.categories.orEmpty().map { it.categoryName?.trim().orEmpty() }.filter { it.isNotEmpty() },
        fullscreen = this.screenType == 2,
        isAi = this.isAi == 1,
        favorited = this.favorited,
        chapterId = currentEpisodeId,
        chapterName = this.episode?.chapterName?.trim().orEmpty().ifBlank { currentEpisode?.chapterName.orEmpty() },
        videoUrl = this.episode?.videoUrl?.trim().orEmpty(),
        locked = isLockedByAd(this.episode),
        episodes = episodes,
        progressFraction = this.episode.toProgressFraction(),
        startPositionMs = this.episode?.toDurationPair()?.second,
        originalComic =
            this.sourceComic?.let { comic ->
                val comicProductId = comic.productId?.trim().orEmpty()
                if (comicProductId.isEmpty()) {
                    null
                } else {
                    DramaOriginalComic(
                        comicId = comicProductId,
                        title = comic.name?.trim().orEmpty(),
                        intro = comic.intro?.trim().orEmpty(),
                        coverUrl = comic.coverUrl?.trim().orEmpty(),
                    )
                }
            },
        episodeVideos =
            listOfNotNull(
                this.episode,
                rawNextEpisode,
                this.prevEpisode,
            ).mapNotNull { it.toLinkedWork() }.distinctBy { it.id },
        followingWork =
            followingEpisode?.toEpisode()?.let { episode ->
                DramaWork(
                    id = rawNextProductId,
                    title = followingEpisode.productName?.trim().orEmpty(),
                    episodes = listOf(episode),
                    fullscreen = followingEpisode.screenType == 2,
                    coverUrl = followingEpisode.coverUrl?.trim().orEmpty(),
                )
            },
        followingVideoUrl =
            if (followingEpisode != null && followingEpisode.toEpisode() != null) {
                // Mirrors followingWork: a URL is set only when the following episode has a
                // non-blank chapter id.
                followingEpisode.videoUrl?.trim().orEmpty()
            } else {
                ""
            },
        rewardAd =
            this.ads
                .orEmpty()
                .filter { it.adPlacementType == 3 }
                .mapNotNull { ad ->
                    val requestId = ad.requestId?.trim().orEmpty()
                    if (requestId.isEmpty()) {
                        null
                    } else {
                        // Among placement-type 3 ads with a non-blank request id, the highest
                        // priority wins, with a missing priority counted as 0; maxByOrNull keeps
                        // the first on ties and gives null when none qualify.
                        DramaRewardAd(
                            requestId = requestId,
                            minWatchSeconds = ad.minWatchSeconds?.coerceAtLeast(0) ?: 0,
                        ) to (ad.priority ?: 0)
                    }
                }.maxByOrNull { it.second }
                ?.first,
    )
}

private fun EpisodeDto.toEpisode(): DramaEpisode? {
    val id = chapterId?.trim().orEmpty()
    if (id.isEmpty()) return null
    // Missing or non-positive chapter numbers become 0; the name then falls back to the number or
    // the id, e.g. chapterNo 3 with a blank name gives "3".
    val index = chapterNo?.takeIf { it > 0 } ?: 0
    val name = chapterName?.trim().orEmpty().ifBlank { if (index > 0) index.toString() else id }
    return DramaEpisode(
        id = id,
        index = index,
        chapterName = name,
        authorStatement = "内容由AI生成",
        locked = isLockedByAd(this),
        coverUrl = coverUrl?.trim().orEmpty(),
        durationSec = durationSec?.coerceAtLeast(0) ?: 0,
    )
}

/**
 * Yields a link only when both chapter id and video URL are non-blank; these items feed
 * episodeVideos and toEpisodeMap.
 */
private fun EpisodeDto.toLinkedWork(): RecommendItem? {
    val id = chapterId?.trim().orEmpty()
    val url = videoUrl?.trim().orEmpty()
    return if (id.isEmpty() || url.isEmpty()) null else RecommendItem(id, url)
}

fun isLockedByAd(episode: EpisodeDto?): Boolean {
    if (episode == null) return false
    return when {
        // An explicit locked flag takes precedence; otherwise an isFree of 0 counts as locked,
        // and missing both means unlocked.
        episode.locked != null -> episode.locked
        episode.isFree != null -> episode.isFree == 0
        else -> false
    }
}

fun mergeEpisodes(
    current: List<DramaEpisode>,
    incoming: List<DramaEpisode>,
): List<DramaEpisode> {
    if (incoming.isEmpty()) return current
    // An empty current list, or any current id for which toLongOrNull returns null, makes incoming
    // replace it entirely; otherwise incoming entries win on duplicate ids.
    if (current.isEmpty() || current.any { it.id.toLongOrNull() == null }) return incoming
    return current
        .associateBy { it.id }
        .plus(incoming.associateBy { it.id })
        .values
        .sortedBy { it.index }
}

fun EpisodeDto?.toProgressFraction(): Float? {
    if (this == null) return null
    val position = playPositionSec ?: return null
    if (position <= 0) return null
    val duration = durationSec ?: return null
    if (duration <= 0) return null
    // Null unless position and duration are both positive; e.g. 30 of 120 seconds gives 0.25, and
    // a position past the duration is capped at 1.
    return (position.toFloat() / duration.toFloat()).coerceIn(0f, 1f)
}

/**
 * Pairs the chapter id with the position in milliseconds, e.g. 45 seconds becomes 45000; toContent
 * reads only the second value.
 */
private fun EpisodeDto.toDurationPair(): Pair<String, Int>? {
    val chapterId = chapterId?.trim().orEmpty()
    val position = playPositionSec ?: return null
    if (chapterId.isEmpty() || position <= 0) return null
    return chapterId to position * 1000
}

/**
 * Copies the work-level fields; video URL, lock and progress are not carried over.
 */
fun RenvaLorContent.toFollowingWork(): DramaWork =
    DramaWork(
        id = productId,
        title = title,
        episodes = episodes,
        fullscreen = fullscreen,
        isAi = isAi,
        coverUrl = coverUrl,
        tags = tags,
        intro = intro,
        originalComic = originalComic,
    )

fun RenvaLorContent.toEpisodeMap(): Map<String, DramaEpisodeDetail> {
    // A blank product id gives an empty map, items with blank URLs are skipped, and in toMap a
    // later duplicate id overwrites an earlier one.
    if (productId.isBlank()) return emptyMap()
    return episodeVideos.mapNotNull { item ->
        if (item.url.isBlank()) return@mapNotNull null
        // An item missing from episodes gets a placeholder with index 1, which takes the content's
        // chapter name and lock only when it is the current chapter.
        val episode =
            episodes.firstOrNull { it.id == item.id } ?: DramaEpisode(
                item.id,
                1,
                if (item.id ==
                    chapterId
                ) {
                    chapterName
                } else {
                    ""
                },
                "内容由AI生成",
                item.id == chapterId && locked,
            )
        item.id to DramaEpisodeDetail(
            workId = productId,
            workTitle = title,
            fullscreen = fullscreen,
            episode = episode,
            videoUrl = item.url,
        )
    }.toMap()
}
