/*
 * Holds at most one content object in memory; a take returns and clears it only when the trimmed
 * product id matches.
 */
package app.drama

/** 临时缓存传递的播放内容。 */
object DramaContentCache {
    private var pendingContent: RenvaLorContent? = null

    fun setPendingContent(content: RenvaLorContent) {
        pendingContent = content
    }

    fun takePendingContent(productId: String): RenvaLorContent? {
        val content = pendingContent ?: return null
        if (content.productId != productId.trim()) return null
        pendingContent = null
        return content
    }
}
