/*
 * Holds the payment status fields of an order response, deserialized by Gson, with every field
 * optional and defaulting to null.
 */
package app.order

import com.google.gson.annotations.SerializedName

data class AppPayStatusDto(
    @SerializedName("orderNo") val orderNo: String? = null,
    @SerializedName("paymentNo") val paymentNo: String? = null,
    @SerializedName("orderStatus") val orderStatus: Int? = null,
    @SerializedName("payStatus") val payStatus: Int? = null,
    @SerializedName("paymentStatus") val paymentStatus: Int? = null,
)
