package app.drama.ui

import app.reader.ComicGridItem

class ItemClickAction(
    private val onClick: (ComicGridItem) -> Unit,
    private val item: ContentItem,
) : () -> Unit {
    override fun invoke() {
        // The cast throws unless this item is a ContentItem.Comic.
        onClick((item as ContentItem.Comic).data)
    }
}
