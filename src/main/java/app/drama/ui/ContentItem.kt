/*
 * Models a grid entry as a wrapped ComicGridItem or the KingKong object.
 */
package app.drama.ui

import app.reader.ComicGridItem

sealed class ContentItem {
    data class Comic(val data: ComicGridItem) : ContentItem()
    data object KingKong : ContentItem() {
        override fun toString() = "KingKong"
    }
}
