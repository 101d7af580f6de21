package app.drama.ui

/**
 * Always returns null for any in-range index, so every item gets the same content type.
 */
internal class PlaceholderKeyAdapter(
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Accessed only for its bounds check; no content type is provided
        items[index]
        return null
    }
}
