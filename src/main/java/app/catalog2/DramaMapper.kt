/*
 * Wraps the product detail request and derives display strings from ProductDetailDto. Each helper
 * tolerates a null detail or blank fields by returning null or an empty string.
 */
package app.catalog2

import api.ApiCalls
import api.ApiResults
import api.ServiceLocator
import app.account.ProfileStore
import app.catalog.ProductDetailDto

/** 漫剧 API 单次调用与 DTO 解析 */
object DramaMapper {
    /**
     * 拉取作品详情。
     */
    suspend fun fetchDetail(comicId: Long): ProductDetailDto {
        // callAndMapErrors maps API errors, and requireData is applied so that a successful call
        // returns a non-null DTO.
        return ApiCalls.callAndMapErrors {
            ApiResults.requireData(ServiceLocator.instance.comicListService.fetchProductDetail(comicId))
        }
    }

    /** 封面路径 → 完整 URL */
    fun cleanCoverUrl(detail: ProductDetailDto?): String? = ProfileStore.instance.buildAvatarUrl(detail?.coverUrl?.trim())

    /** 连载状态文案（仅已知取值映射，其它返回 null） */
    fun statusLabel(status: Int?): String? = when (status) {
        1 -> "连载中"
        2 -> "已完结"
        3 -> "休刊"
        else -> null
    }

    /** 漫剧简介 = intro 字段；缺失则返回空串。 */
    fun getDescription(detail: ProductDetailDto?): String =
        detail?.intro?.trim().orEmpty()

    /** 章节数 = chapterCount；空/缺失返回 null。已带"分"后缀则不重复追加。 */
    fun formatChapterCount(detail: ProductDetailDto?): String? {
        val raw = detail?.score?.trim().orEmpty()
        // A blank score yields null; "8.5" becomes "8.5分", and "8.5分" is returned as is.
        if (raw.isEmpty()) return null
        return if (raw.endsWith("分")) raw else "${raw}分"
    }

    /** 作者 = authorName 有值时返回 authorName，否则 recommendCopy。 */
    fun pickName(detail: ProductDetailDto?): String {
        if (detail == null) return ""
        val authorName = detail.author?.trim().orEmpty()
        // A blank author falls back to the trimmed recommendCopy; if both are missing, the result
        // is empty.
        return if (authorName.isNotBlank()) authorName else detail.recommendCopy?.trim().orEmpty()
    }
}
