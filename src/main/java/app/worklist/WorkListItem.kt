/*
 * Holds the display fields of one work list entry; listKey defaults to id.
 */
package app.worklist

data class WorkListItem(
    val id: String,
    val listKey: String = id,
    val title: String,
    val intro: String,
    val authorStatusLine: String,
    val categoryLine: String,
    val coverImageUrl: String,
    val productType: Int? = null,
)
