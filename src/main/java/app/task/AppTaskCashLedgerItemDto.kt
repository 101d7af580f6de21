/*
 * Maps one cash ledger entry from JSON through Gson, pairing each numeric code with an optional
 * description string. Every parameter has a default, so Gson builds the object through Kotlin's
 * no-arg constructor. A key absent from the JSON therefore keeps its default of 0, 0.0, null or an
 * empty string.
 */
package app.task

import api.NullableLongAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

data class AppTaskCashLedgerItemDto(
    @JsonAdapter(NullableLongAdapter::class)
    @SerializedName("id") val id: Long = 0L,
    @SerializedName("bizType") val bizType: Int = 0,
    @SerializedName("bizTypeDesc") val bizTypeDesc: String? = null,
    @SerializedName("cashType") val cashType: Int = 0,
    @SerializedName("cashTypeDesc") val cashTypeDesc: String? = null,
    @SerializedName("direction") val direction: Int = 0,
    @SerializedName("directionDesc") val directionDesc: String? = null,
    @SerializedName("changeAmount") val changeAmount: Double = 0.0,
    @SerializedName("afterCashBalance") val afterCashBalance: Double = 0.0,
    @SerializedName("remark") val remark: String? = null,
    @SerializedName("occurredTime") val occurredTime: String = ""
)
