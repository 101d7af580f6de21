package app.drama

/** 短剧样例条目 */
data class DramaSampleSeed(
    val id: String,
    val title: String,
    val chapters: List<String>,
    val fullscreen: Boolean = false,
    val tags: List<String> = emptyList(),
    val intro: String = "",
    val originalComic: DramaOriginalComic? = null,
    val lockedFrom: Int = 0,
)
