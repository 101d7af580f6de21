/*
 * Fetches guess-you-like batches and decides which batch index to request after each response.
 */
package app.catalog2

import api.ApiCalls
import api.ServiceLocator
import app.catalog.AppGuessYouLikeDto
import app.catalog.ProductWork

/**
 * 猜你喜欢仓储（单例）。
 * - 负责拉取猜你喜欢数据
 * - 负责计算下一批索引（nextBatchIndex）
 */
object GuessYouLikeRepository {

    /**
     * 拉取一个批次的数据。
     *
     * @param pageSize 页大小（限制在 1..20）
     * @param page 批次索引
     * @param offset 偏移量
     */
    suspend fun fetchPage(
        pageSize: Int = 6,
        page: Int = 0,
        offset: Int = 0
    ): AppGuessYouLikeDto {
        // Out-of-range sizes are clamped, so 0 becomes 1 and 50 becomes 20.
        val safePageSize = pageSize.coerceIn(1, 20)
        return ApiCalls.callForData {
            ServiceLocator.instance.comicListService.fetchGuessYouLike(safePageSize, page, offset)
        }
    }

    /**
     * 取最多 6 条用于 UI 卡片。
     */
    fun toPreview(dto: AppGuessYouLikeDto): List<ProductWork> =
        (dto.list ?: emptyList()).take(6)

    fun computeNextIndex(dto: AppGuessYouLikeDto, currentBatchIndex: Int): Int {
        // A server-supplied index takes priority. Otherwise hasMore false wraps the index to 0,
        // and a non-empty list advances it by one: batch 2 with six items and no hints gives 3. An
        // empty list also restarts at 0.
        dto.nextBatchIndex?.let { return it.toInt().coerceAtLeast(0) }
        if (dto.hasMore == false) return 0
        val hasItems = !(dto.list.isNullOrEmpty())
        return if (hasItems) (currentBatchIndex + 1).coerceAtLeast(0) else 0
    }
}
