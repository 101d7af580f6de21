package app.drama.ui

/**
 * Maps a position to the transform of the item there. An out-of-range position throws from
 * List.get. The result may be null.
 */
private class ItemTransformMapper<T, R>(
    private val transform: (T) -> R,
    private val items: List<T>,
) : (Int) -> R {

    /**
     * An index outside items throws IndexOutOfBoundsException from the list lookup.
     * Throws IndexOutOfBoundsException for an index outside items.
     */
    fun mapItem(index: Int): R {
        return transform(items[index])
    }

    override fun invoke(index: Int): R {
        return mapItem(index = index)
    }
}
