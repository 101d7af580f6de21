/*
 * Looks up the item at a position and passes it through mapper. Out-of-range positions throw.
 */
package app.drama.ui

private class IndexedItemMapper(
    private val mapper: (ChapterItem) -> ChapterItem,
    private val items: List<ChapterItem>,
) : (Int) -> ChapterItem? {
    override fun invoke(position: Int): ChapterItem? {
        return mapper(items[position])
    }
}
