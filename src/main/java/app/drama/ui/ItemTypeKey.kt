/*
 * Maps a grid index to a content-type key, "king_kong" or "comic", from items[index]'s subtype.
 */
package app.drama.ui

class ItemTypeKey(
    private val items: List<ContentItem>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any =
        when (items[index]) {
            is ContentItem.KingKong -> "king_kong"
            is ContentItem.Comic -> "comic"
        }
}
