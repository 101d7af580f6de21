/*
 * Keeps one in-memory drama origin at a time: rememberOrigin overwrites it, and findOriginFor and
 * clearOriginFor act only when the given comicId equals the stored one, which has already been
 * trimmed.
 */
package app.navigation

/**
 * 记录/清理 drama → comic 跳转的溯源信息。
 */
object Analytics {
    data class Origin(
        val dramaWorkId: String,
        val dramaEpisodeId: String,
        val comicId: String,
    )

    private var origin: Origin? = null

    /** 把当前 drama 上下文记录为下一次漫剧跳转的来源。 */
    fun rememberOrigin(dramaWorkId: String, dramaEpisodeId: String, comicId: String) {
        val safeComicId = comicId.trim()
        // A blank work id, or a comic id that is empty after trimming, returns early and leaves
        // any earlier origin in place.
        if (dramaWorkId.isBlank() || safeComicId.isEmpty()) return
        origin = Origin(
            dramaWorkId = dramaWorkId,
            dramaEpisodeId = dramaEpisodeId,
            comicId = safeComicId,
        )
    }

    /** 清掉指定漫剧对应的 origin，防止误用过期溯源。 */
    fun clearOriginFor(comicId: String) {
        if (origin?.comicId == comicId) {
            origin = null
        }
    }

    /** 取出与指定漫剧匹配的 drama 来源信息。 */
    fun findOriginFor(comicId: String): Origin? = origin?.takeIf { it.comicId == comicId }

    /** 取 episode id 中 ':' 之后的部分并去除首尾空白。 */
    fun trimEpisodeId(episodeId: String): String {
        // Without ':' the whole id is kept, so "w:e: 5 " gives "5".
        val cleaned = episodeId.substringAfterLast(':', episodeId)
        return cleaned.trim()
    }
}
