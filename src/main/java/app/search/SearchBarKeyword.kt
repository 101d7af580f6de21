package app.search

import com.google.gson.annotations.JsonAdapter

/**
 * 搜索关键词模型。
 *
 * @property keyword 搜索关键词文本。
 * @property productId 关键词关联的商品 ID。
 * @property productType 关键词关联的商品类型。
 */
@JsonAdapter(SearchBarKeywordAdapter::class)
data class SearchBarKeyword(
    val keyword: String = "",
    val productId: String? = null,
    val productType: Int? = null
)
