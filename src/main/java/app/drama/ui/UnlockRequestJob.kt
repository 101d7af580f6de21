/*
 * Sends the unlock request through the repository with the block's requestId and the minimum watch
 * seconds, and returns its Boolean result.
 */
package app.drama.ui

import app.catalog2.CatalogRepository
import app.drama.DramaRewardBlock

internal class UnlockRequestJob(
    private val block: DramaRewardBlock,
    private val minWatchSeconds: Int
) {
    suspend fun unlock(): Boolean {
        return CatalogRepository.isFavorite(block.requestId, minWatchSeconds)
    }
}
