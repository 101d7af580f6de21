/*
 * Renders one search result inside a lazy list. It looks up the item at the given position, pads
 * it horizontally, and passes it to comicResultRow with the search-results slot, the search cover
 * size and the current keyword.
 */
package app.drama.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.search2.SearchComicItem

class LazyChapterItem(
    private val items: List<SearchComicItem>,
    private val keyword: String,
    private val onItemClick: (SearchComicItem) -> Unit,
) {
    @Composable
    fun LazyItemScope.renderItem(index: Int) {
                                    // The index must lie within items; a position past the end
                                    // throws IndexOutOfBoundsException.
                                    val item = items[index]
                                    Box(
                                        modifier = Modifier.padding(horizontal = 16.dp),
                                        contentAlignment = Alignment.TopStart,
                                    ) {
                                        // The row is never flagged as a representative pick, and
                                        // the keyword is passed through unchanged.
                                        comicResultRow(
                                            item = item,
                                            surface = ComicSlot.SearchResults,
                                            isRepresentativePick = false,
                                            0,
                                            SearchCoverWidth,
                                            SearchCoverHeight,
                                            searchKeyword = keyword,
                                            onOpen = remember(onItemClick, item) {
                                                // remember, keyed on the callback and the item,
                                                // keeps the same OpenItemAction across
                                                // recompositions until either one changes, so the
                                                // row does not receive a fresh action each time.
                                                OpenItemAction(onItemClick, item)
                                            },
                                        )
                                    }
                                }
}
