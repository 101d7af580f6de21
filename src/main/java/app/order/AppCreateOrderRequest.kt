package app.order

import com.google.gson.annotations.SerializedName

// 创建下单请求体（与后端字段对齐）
data class AppCreateOrderRequest(
    @SerializedName("productId") val productId: Long,
    @SerializedName("payChannel") val payChannel: Int,
    @SerializedName("payScene") val payScene: Int,
    @SerializedName("clientRequestNo") val clientRequestNo: String?,
    @SerializedName("payWay") val payWay: String?,
    @SerializedName("payType") val payType: String?,
    @SerializedName("payerOpenid") val payerOpenid: String?,
    @SerializedName("sourceProductId") val sourceProductId: Long?,
)
