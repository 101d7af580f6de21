/*
 * Models one catalog product as Gson reads it from JSON. Every property is nullable and defaults
 * to null, so a missing key leaves null rather than failing. Alternate names let differently
 * shaped payloads fill the same property; for example, "title", "bookName" or "comicId" all land
 * in name or productId.
 */
package app.catalog

import com.google.gson.annotations.SerializedName

/**
 * Every constructor parameter has a default, so Kotlin also emits a no-argument constructor. Gson
 * can build the object through it, and absent keys then keep their null defaults. Counts have
 * mixed types: readCount and collectCount stay strings, while chapterCount is a Double.
 */
data class ProductWork(
    @SerializedName(value = "name", alternate = ["title", "productName", "bookName"])
    val name: String? = null,
    @SerializedName("author")
    val author: String? = null,
    @SerializedName(value = "coverUrl", alternate = ["cover", "imageUrl", "horizontalCover"])
    val coverUrl: String? = null,
    @SerializedName("intro")
    val intro: String? = null,
    @SerializedName("recommendCopy")
    val recommendCopy: String? = null,
    @SerializedName("productType")
    val productType: Int? = null,
    @SerializedName("categoryId")
    val categoryId: String? = null,
    @SerializedName("categoryName")
    val categoryName: String? = null,
    @SerializedName("categories")
    val categories: List<ProductCategoryRef>? = null,
    @SerializedName("readCount")
    val readCount: String? = null,
    @SerializedName("collectCount")
    val collectCount: String? = null,
    @SerializedName("chapterCount")
    val chapterCount: Double? = null,
    @SerializedName("isSerializing")
    val isSerializing: Int? = null,
    @SerializedName("isHot")
    val isHot: Int? = null,
    @SerializedName("isNew")
    val isNew: Int? = null,
    @SerializedName(value = "listTime", alternate = ["listDate", "shelfTime", "publishTime", "createTime"])
    val listTime: String? = null,
    @SerializedName("badge")
    val badge: ProductBadge? = null,
    @SerializedName("layoutType")
    val layoutType: Int? = null,
    @SerializedName("moduleUrls")
    val moduleUrls: List<String>? = null,
    @SerializedName("bannerUrl")
    val bannerUrl: String? = null,
    @SerializedName(value = "productId", alternate = ["id", "comicId", "bookId"])
    val productId: String? = null,
)
