package app.drama

import api.ServiceLocator
import api.callForData

object PlaylistLoader {
    suspend fun loadPlaylist(
        chapterId: Long,
        contentId: Long? = null,
        playableVideo: Boolean? = null,
    ): RenvaLorContent {
        val data = callForData { ServiceLocator.deviceService.fetchPlaylist(chapterId, contentId, playableVideo) }
        val content = DramaContentMapper.toDramaContent(chapterId.toString(), data)
        // Rejects a playlist with no product id or a blank or whitespace-only play URL, so callers
        // never receive unplayable content.
        if (
            content.productId.isBlank() ||
            data.playInfo?.url?.trim().orEmpty().isBlank()
        ) {
            error("漫剧播放数据不完整")
        }
        return content
    }
}
