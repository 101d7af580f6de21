package app.drama.ui

private class ListIndexMapper<T, R>(
    private val transform: (T) -> R,
    private val items: List<T>,
) : (Int) -> R {

    /**
     * An index outside items throws IndexOutOfBoundsException from the list lookup.
     */
    fun mapItem(index: Int): R {
        return transform(items[index])
    }

    override fun invoke(index: Int): R {
        return mapItem(index = index)
    }
}
