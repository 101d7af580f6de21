/*
 * One chapter page image taken from JSON, with its sort value.
 */
package app.reader

import com.google.gson.annotations.SerializedName

data class ChapterReadPageDto(
    @SerializedName("imageUrl") val imageUrl: String? = null,
    @SerializedName("sort") val sort: Int? = null
)
