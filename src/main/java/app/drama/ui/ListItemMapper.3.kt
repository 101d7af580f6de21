package app.drama.ui

private class ListItemMapper<T, R>(
    private val transform: (T) -> R,
    private val items: List<T>,
) : (Int) -> R {

    /**
     * Throws IndexOutOfBoundsException for an index outside items.
     */
    fun mapItemAt(index: Int): R {
        return transform(items[index])
    }

    override fun invoke(index: Int): R {
        return mapItemAt(index = index)
    }
}
