package app.drama.ui

private class IndexedItemMapper(
    private val mapper: (ComicListItem) -> DramaReaderAdapter.Item,
    private val items: List<ComicListItem>,
) : (Int) -> DramaReaderAdapter.Item? {
    /**
     * The position must be a valid index into items. The result is never null here.
     */
    override fun invoke(position: Int): DramaReaderAdapter.Item? {
        return mapper(items[position])
    }
}
