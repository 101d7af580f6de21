package app.order

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

// 创建订单返回数据
data class AppCreateOrderDto(
    @SerializedName("orderNo") val orderNo: String? = null,
    @SerializedName("paymentNo") val paymentNo: String? = null,
    @SerializedName("payChannel") val payChannel: Int? = null,
    @SerializedName("payProvider") val payProvider: Int? = null,
    @SerializedName("totalAmount") val totalAmount: Double = 0.0,
    @SerializedName("payStatus") val payStatus: Int? = null,
    @SerializedName("paymentDeadline") val paymentDeadline: String? = null,
    @SerializedName("type") val type: String? = null,
    @SerializedName("url") val url: String? = null,
    @SerializedName("payUrl") val payUrl: String? = null,
    // 兼容后端 snake_case 的支付地址字段
    @SerializedName("pay_url") val pay_url: String? = null,
    @SerializedName("username") val username: String? = null,
    // 服务端返回的支付参数（JSON对象）
    @SerializedName("payParams") val payParams: JsonObject? = null,
)
