package app.drama.ui

class IndexedItemMapper(
    private val mapper: (Int, ContentItem) -> Any?,
    private val items: List<ContentItem>,
) : (Int) -> Any? {
    /**
     * The index must lie within items, or the lookup throws.
     */
    override fun invoke(index: Int): Any? =
        mapper(index, items[index])
}
