package app.drama.ui

/**
 * Acts as an index-to-value function that returns transform(items[index]); an index outside the
 * list throws IndexOutOfBoundsException.
 */
internal class IndexedListMapperB<T, R>(
    private val items: List<T>,
    private val transform: (T) -> R,
) : (Int) -> R {
    override fun invoke(index: Int): R {
        return transform(items[index])
    }
}
