/*
 * Pairs an ad slot key with the key of the item it follows, which may be null.
 */
package app.drama

data class PlaylistAdInsert(
    val slotKey: String,
    val afterItemKey: String?,
)
