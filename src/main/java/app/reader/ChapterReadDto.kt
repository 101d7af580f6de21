/*
 * Holds one chapter's reading payload as Gson maps it from JSON: the chapter's identity, previous
 * and next chapter ids, price and flag fields, image pages or text content, ads and favourite
 * state. Every property is nullable, so an absent key leaves null.
 */
package app.reader

import api.StringTypeAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

/**
 * Every constructor parameter has a default, so Kotlin also emits a no-argument constructor, and
 * Gson keeps those null defaults for keys the JSON lacks. The id and count fields go through
 * StringTypeAdapter and are stored as String.
 */
data class ChapterReadDto(
    @SerializedName("chapterId") @JsonAdapter(StringTypeAdapter::class) val chapterId: String? = null,
    @SerializedName("productId") @JsonAdapter(StringTypeAdapter::class) val productId: String? = null,
    @SerializedName("productType") val productType: Int? = null,
    @SerializedName("chapterName") val chapterName: String? = null,
    @SerializedName("readCount") @JsonAdapter(StringTypeAdapter::class) val readCount: String? = null,
    @SerializedName("isFree") val isFree: Int? = null,
    @SerializedName("price") val price: Int? = null,
    @SerializedName("isFirstChapter") val isFirstChapter: Int? = null,
    @SerializedName("isLastChapter") val isLastChapter: Int? = null,
    @SerializedName("prevChapterId") @JsonAdapter(StringTypeAdapter::class) val prevChapterId: String? = null,
    @SerializedName("nextChapterId") @JsonAdapter(StringTypeAdapter::class) val nextChapterId: String? = null,
    @SerializedName("pages") val pages: List<ChapterReadPageDto>? = null,
    @SerializedName("textContent") val textContent: String? = null,
    @SerializedName("contentBlocked") val contentBlocked: Boolean? = null,
    @SerializedName("ads") val ads: List<ChapterAd>? = null,
    @SerializedName("favorited") val favorited: Boolean? = null,
    @SerializedName("isSerializing") val isSerializing: Int? = null
)
