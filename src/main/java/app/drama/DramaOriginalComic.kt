/*
 * Holds an original comic's id, title, intro text and cover URL.
 */
package app.drama

data class DramaOriginalComic(
    val comicId: String,
    val title: String,
    val intro: String,
    val coverUrl: String,
)
