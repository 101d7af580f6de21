/*
 * One search result's display strings and cover URL, plus two optional integer codes that default
 * to null.
 */
package app.search2

data class SearchComicItem(
    val id: String,
    val title: String,
    val intro: String,
    val categoryLine: String,
    val latestChapter: String,
    val coverImageUrl: String,
    val isSerializing: Int? = null,
    val productType: Int? = null,
)
