package app.order

import com.google.gson.annotations.SerializedName

// 订单列表项
data class AppOrderListItemDto(
    @SerializedName("orderNo") val orderNo: String? = null,
    @SerializedName("orderStatus") val orderStatus: Int? = null,
    @SerializedName("payStatus") val payStatus: Int? = null,
    @SerializedName("orderType") val orderType: Int? = null,
    @SerializedName("goodsNameSnapshot") val goodsNameSnapshot: String? = null,
    @SerializedName("totalAmount") val totalAmount: Double = 0.0,
    @SerializedName("payAmount") val payAmount: Double = 0.0,
    @SerializedName("paymentDeadline") val paymentDeadline: String? = null,
    @SerializedName("paidAt") val paidAt: String? = null,
    @SerializedName("createTime") val createTime: String? = null,
)
