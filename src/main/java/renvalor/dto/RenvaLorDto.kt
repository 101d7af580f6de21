package renvalor.dto

import api.StringTypeAdapter
import app.catalog.ProductBadge
import app.catalog.ProductCategoryRef
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

// ============ 云端返回 DTO ============
@Suppress("PropertyName")
data class RenvaLorDto(
    @JsonAdapter(StringTypeAdapter::class)
    @SerializedName(value = "productId", alternate = ["id"])
    val productId: String? = null,
    @SerializedName(value = "name", alternate = ["title", "productName"])
    val name: String? = null,
    @SerializedName(value = "coverUrl", alternate = ["cover"])
    val coverUrl: String? = null,
    @SerializedName("intro")
    val intro: String? = null,
    @SerializedName("categories")
    val categories: List<ProductCategoryRef>? = null,
    @SerializedName("chapterCount")
    val chapterCount: Int? = null,
    @SerializedName("episodeText")
    val episodeText: String? = null,
    @SerializedName("screenType")
    val screenType: Int? = null,
    @SerializedName("isAi")
    val isAi: Int? = null,
    @SerializedName("isSerializing")
    val isSerializing: Int? = null,
    @SerializedName("favorited")
    val favorited: Boolean? = null,
    @SerializedName("badge")
    val badge: ProductBadge? = null,

    // ---- 当前集、上一集、下一集 ----
    @SerializedName("episode") val episode: RenvaLorEpisodeDto? = null,
    @SerializedName("prevEpisode") val prevEpisode: RenvaLorEpisodeDto? = null,
    @SerializedName("nextEpisode") val nextEpisode: RenvaLorEpisodeDto? = null,
    // 广告档期
    @SerializedName("ads") val ads: List<RenvaLorAdDto>? = null,

    // 广告命中
    @SerializedName("adHit") val adHit: Boolean? = null,
    @SerializedName("watchedEpisodeCount") val watchedEpisodeCount: Int? = null,
    @SerializedName("incentiveTriggered") val incentiveTriggered: Boolean? = null,

    // 漫剧对应的原漫画产品
    @SerializedName("sourceComic") val sourceComic: RenvaLorComicDto? = null,

    // 付费区文本
    @SerializedName("payText") val payText: String? = null,
    // 付费操作类型
    @SerializedName("payAction") val payAction: String? = null
)
