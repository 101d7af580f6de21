package app.drama

/** AI漫剧当前播放内容。 */
data class RenvaLorContent(
    val productId: String,
    val title: String,
    val coverUrl: String,
    val intro: String,
    val tags: List<String>,
    val fullscreen: Boolean,
    val isAi: Boolean,
    val favorited: Boolean?,
    val chapterId: String,
    val chapterName: String,
    val videoUrl: String,
    val locked: Boolean,
    val episodes: List<DramaEpisode>,
    val progressFraction: Float?,
    val startPositionMs: Int?,
    val originalComic: DramaOriginalComic?,
    val episodeVideos: List<RecommendItem>,
    val followingWork: DramaWork?,
    val followingVideoUrl: String,
    val rewardAd: DramaRewardAd?,
)
