package app.home

import api.NullableLongAdapter
import app.catalog.ProductWork
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

/** 供 Gson 反序列化。 */
data class ChannelFeedProductPage(
    @SerializedName("list")
    val list: List<ProductWork> = emptyList(),
    @JsonAdapter(NullableLongAdapter::class)
    @SerializedName("total")
    val total: Long = 0L,
    @SerializedName("pageNum")
    val pageNum: Int? = null,
    @SerializedName("pageSize")
    val pageSize: Int? = null,
)
