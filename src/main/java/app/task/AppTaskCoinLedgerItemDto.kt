/*
 * Maps one coin ledger entry from JSON through Gson, shaped like the cash entry but without a cash
 * type. Coin changes and balances are whole-number Long values rather than Double amounts. Because
 * every field has a default, absent keys fall back to 0, null or an empty string.
 */
package app.task

import api.NullableLongAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

data class AppTaskCoinLedgerItemDto(
    @JsonAdapter(NullableLongAdapter::class)
    @SerializedName("id") val id: Long = 0L,
    @SerializedName("bizType") val bizType: Int = 0,
    @SerializedName("bizTypeDesc") val bizTypeDesc: String? = null,
    @SerializedName("direction") val direction: Int = 0,
    @SerializedName("directionDesc") val directionDesc: String? = null,
    @JsonAdapter(NullableLongAdapter::class)
    @SerializedName("changeCoin") val changeCoin: Long = 0L,
    @JsonAdapter(NullableLongAdapter::class)
    @SerializedName("afterCoinBalance") val afterCoinBalance: Long = 0L,
    @SerializedName("remark") val remark: String? = null,
    @SerializedName("occurredTime") val occurredTime: String = ""
)
