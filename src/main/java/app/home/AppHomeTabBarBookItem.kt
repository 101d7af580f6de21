package app.home

import app.catalog.ProductBadge
import app.catalog.ProductCategoryRef
import app.catalog.ProductWork
import com.google.gson.annotations.SerializedName

/**
 * 首页 Tab 栏的单格作品内容。
 */
data class AppHomeTabBarBookItem(
    @SerializedName("moduleItemId")
    val moduleItemId: String? = null,
    @SerializedName("slotCode")
    val slotCode: String? = null,
    @SerializedName("title")
    val title: String? = null,
    @SerializedName("subtitle")
    val subtitle: String? = null,
    @SerializedName("imageUrl")
    val imageUrl: String? = null,
    @SerializedName("jumpType", alternate = ["jump_type"])
    val jumpType: String? = null,
    @SerializedName("jumpTarget", alternate = ["jump_target"])
    val jumpTarget: String? = null,
    @SerializedName("product")
    val product: ProductWork? = null,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("productId")
    val productId: String? = null,
    @SerializedName("bookId")
    val bookId: String? = null,
    @SerializedName("comicId")
    val comicId: String? = null,
    @SerializedName("id")
    val id: String? = null,
    @SerializedName("bookName")
    val bookName: String? = null,
    @SerializedName("author")
    val author: String? = null,
    @SerializedName("intro")
    val intro: String? = null,
    @SerializedName("recommendCopy")
    val recommendCopy: String? = null,
    @SerializedName("desc")
    val desc: String? = null,
    @SerializedName("summary")
    val summary: String? = null,
    @SerializedName("cover")
    val cover: String? = null,
    @SerializedName("coverUrl")
    val coverUrl: String? = null,
    @SerializedName("horizontalCover")
    val horizontalCover: String? = null,
    @SerializedName("previewImages")
    val previewImages: List<String>? = null,
    @SerializedName("extra")
    val extra: BookItemExtra? = null,
    @SerializedName("categoryLine", alternate = ["category"])
    val categoryLine: String? = null,
    @SerializedName("categoryId")
    val categoryId: String? = null,
    @SerializedName("categoryName")
    val categoryName: String? = null,
    @SerializedName("categories")
    val categories: List<ProductCategoryRef>? = null,
    @SerializedName("productType")
    val productType: Int? = null,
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
    /** 接口字段 listTime，另接受 listDate / shelfTime / publishTime / createTime */
    @SerializedName("listTime", alternate = ["listDate", "shelfTime", "publishTime", "createTime"])
    val listTime: String? = null,
    @SerializedName("badge")
    val badge: ProductBadge? = null,
    @SerializedName("action")
    val action: BookItemAction? = null,
)
