/*
 * Gson model for the full product detail response, nesting categories, volumes with their
 * chapters, a source comic and adapted dramas. Every field is nullable with a null default, so a
 * missing key leaves null rather than failing the parse.
 */
package app.catalog

import api.StringTypeAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

/**
 * Alternates let productId also come from id, and score from rating or grade; if several of these
 * keys arrive, Gson keeps the last one read. readCount, collectCount and score are kept as
 * Strings.
 */
data class ProductDetailDto(
    @JsonAdapter(StringTypeAdapter::class)
    @SerializedName(value = "productId", alternate = ["id"])
    val productId: String? = null,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("author")
    val author: String? = null,
    @SerializedName("coverUrl")
    val coverUrl: String? = null,
    @SerializedName("intro")
    val intro: String? = null,
    @SerializedName("recommendCopy")
    val recommendCopy: String? = null,
    @SerializedName("categoryName")
    val categoryName: String? = null,
    @SerializedName("categories")
    val categories: List<ProductCategoryRef>? = null,
    @SerializedName("readCount")
    val readCount: String? = null,
    @SerializedName("collectCount")
    val collectCount: String? = null,
    @SerializedName(value = "score", alternate = ["rating", "grade"])
    val score: String? = null,
    @SerializedName("productType")
    val productType: Int? = null,
    @SerializedName("chapterCount")
    val chapterCount: Int? = null,
    @SerializedName("isSerializing")
    val isSerializing: Int? = null,
    @SerializedName("favorited")
    val favorited: Boolean? = null,
    @SerializedName("volumes")
    val volumes: List<ProductDetailVolumeDto>? = null,
    @SerializedName("sourceComic")
    val sourceComic: ProductSourceComicDto? = null,
    @SerializedName("updateTime")
    val updateTime: String? = null,
    @SerializedName("adaptDramas")
    val adaptDramas: List<ProductAdaptDramaDto>? = null,
)
