package app.drama

import api.ServiceLocator
import api.callForData

object PlaylistLoader {
    suspend fun loadPlaylist(
        productId: Long,
        episodeIndex: Long? = null,
        resumeHistoryEpisode: Boolean? = null,
        prefetch: Boolean? = null,
    ): RenvaLorContent {
        // The episode (chapter) id goes as chapterId and the work as contentId; without an episode
        // the server resumes the work's history episode or starts at its first.
        val data = callForData { ServiceLocator.deviceService.fetchPlaylist(episodeIndex, productId, prefetch) }
        val content = data.toContent(productId.toString())
        // Rejects a playlist with no product id or a blank or whitespace-only play URL, so callers
        // never receive unplayable content. A locked episode has no URL yet: it comes with its unlock.
        if (
            content.productId.isBlank() ||
            (data.episode?.videoUrl?.trim().orEmpty().isBlank() && !content.locked)
        ) {
            error("漫剧播放数据不完整")
        }
        return content
    }
}
