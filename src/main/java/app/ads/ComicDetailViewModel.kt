/*
 * Backs a comic detail screen with Compose state: a featured pick, a list of card models, and
 * loading and error flags. The card list is filled from a GuessYouLikeLoader through
 * GuessYouLikeRepository.toPreview and toCardItemModel. The featured pick comes from ComicLoader
 * or pickFeaturedPick. Work runs in viewModelScope, so it is dropped when the ViewModel is
 * cleared. The comicId argument is read only by fetchComic, selectComic and removeComic.
 */
package app.ads

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.catalog.toCardItemModel
import app.catalog2.ComicLoader
import app.catalog2.GuessYouLikeLoader
import app.catalog2.GuessYouLikeRepository
import app.catalog2.ReaderEndFeaturedPick
import app.catalog2.pickFeaturedPick
import app.catalog2.toFeaturedPick
import app.search.ComicSearchRepository
import kotlinx.coroutines.launch

class ComicDetailViewModel : ViewModel() {
    var detailState by mutableStateOf<ReaderEndFeaturedPick?>(null)
    var chaptersState by mutableStateOf<List<Any?>>(emptyList())
    var loadingState by mutableStateOf(false)
    var errorState by mutableStateOf(false)
    var syncing = false
    /**
     * Set by both fetchComic and selectComic, so after either one, fetchComic returns at once.
     */
    var requested = false
    private val repository = GuessYouLikeLoader()

    fun loadChapters(comicId: String, onEmpty: () -> Unit, onFailure: () -> Unit) {
        viewModelScope.launch {
            loadingState = true
            val result = runCatching { repository.loadNextBatch() }
            loadingState = false
            if (result.isSuccess) {
                val models = GuessYouLikeRepository.toPreview(result.getOrThrow())
                    .map { it.toCardItemModel() }
                // An empty batch leaves the current chaptersState as it is and calls onEmpty.
                if (models.isEmpty()) onEmpty() else chaptersState = models
            } else {
                onFailure()
            }
        }
    }

    fun refreshChapters(comicId: String) {
        // The loader's own flag stops a second initial load.
        if (repository.hasRequestedInitial) return
        viewModelScope.launch {
            loadingState = true
            val result = runCatching { repository.loadInitial() }
            if (result.isSuccess) {
                val models = GuessYouLikeRepository.toPreview(result.getOrThrow())
                    .map { it.toCardItemModel() }
                chaptersState = models
                // An empty first page counts as an error.
                errorState = models.isEmpty()
                syncing = true
            } else {
                errorState = true
                syncing = true
            }
            // Cleared only after either branch has set chaptersState or errorState.
            loadingState = false
        }
    }

    fun fetchComic(comicId: String) {
        if (requested) return
        requested = true
        viewModelScope.launch {
            val detail = runCatching {
                // A non-numeric id passes null to loadComic, and any exception turns into null,
                // which clears detailState.
                ComicLoader.loadComic(comicId.trim().toLongOrNull())
            }.getOrNull()
            detailState = detail?.toFeaturedPick()
        }
    }

    fun selectComic(comicId: String) {
        requested = true
        detailState = pickFeaturedPick(comicId)
    }

    fun removeComic(comicId: String) {
        syncing = true
        loadingState = false
        val pool = ComicSearchRepository.comics
        // Up to six pool comics other than the removed one; for example, a pool of 10 that holds
        // the removed id still yields 6.
        val fallback = pool.filterNot { it.id == comicId }.take(6)
        chaptersState = fallback
        errorState = fallback.isEmpty()
    }
}
