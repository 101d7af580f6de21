/*
 * Carries display data for one comic grid cell: text lines, an optional tag with its Compose
 * brush, and a cover image URL.
 */
package app.reader

import androidx.compose.ui.graphics.Brush

/**
 * comicId takes the value of id unless it is passed separately.
 */
data class ComicGridItem(
    val id: String,
    val title: String,
    val categoryLine: String,
    val progressLine: String? = null,
    val updateLine: String? = null,
    val tag: String?,
    val tagBrush: Brush?,
    val coverImageUrl: String,
    val comicId: String = id,
    val readChapterId: String? = null,
    val productType: Int? = null
)
