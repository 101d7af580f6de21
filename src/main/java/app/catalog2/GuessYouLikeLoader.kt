/*
 * Tracks which guess-you-like batch to request next. loadInitial fetches batch 0 and loadNextBatch
 * fetches the stored index; both then store the next index computed by GuessYouLikeRepository.
 * restoreIndex puts back a saved index without a network call.
 */
package app.catalog2

import app.catalog.AppGuessYouLikeDto

/**
 * 猜你喜欢位置请求编排：识别当前批次并保存下一批索引。
 */
class GuessYouLikeLoader {
    var guessNextBatchIndex: Int = 0
        private set

    var hasRequestedInitial: Boolean = false
        private set

    suspend fun loadInitial(): AppGuessYouLikeDto {
        val dto = GuessYouLikeRepository.fetchPage()
        updateIndex(dto, currentBatchIndex = 0)
        // Set only after the fetch returns, so a failed first load leaves loadNextBatch
        // unavailable.
        hasRequestedInitial = true
        return dto
    }

    suspend fun loadNextBatch(): AppGuessYouLikeDto {
        check(hasRequestedInitial) { "guessYouLike loadInitial must complete before loadNextBatch" }
        val currentBatchIndex = guessNextBatchIndex
        val dto = GuessYouLikeRepository.fetchPage(page = currentBatchIndex)
        updateIndex(dto, currentBatchIndex)
        return dto
    }

    fun restoreIndex(index: Int) {
        guessNextBatchIndex = index.coerceAtLeast(0)
        hasRequestedInitial = true
    }

    private fun updateIndex(dto: AppGuessYouLikeDto, currentBatchIndex: Int) {
        guessNextBatchIndex = GuessYouLikeRepository.computeNextIndex(dto, currentBatchIndex)
    }
}
