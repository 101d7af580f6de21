/*
 * Holds the task wallet balances mapped from JSON: coin totals as Long through
 * NullableLongAdapter, cash figures as Double, and optional exchangeRateDesc text.
 */
package app.task

import api.NullableLongAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Gson builds through the no-argument constructor and a missing
 * balance reads as 0 or 0.0 rather than null.
 */
data class AppTaskWalletDto(
    @JsonAdapter(NullableLongAdapter::class)
    @SerializedName("coinBalance") val coinBalance: Long = 0L,
    @JsonAdapter(NullableLongAdapter::class)
    @SerializedName("totalCoinIncome") val totalCoinIncome: Long = 0L,
    @JsonAdapter(NullableLongAdapter::class)
    @SerializedName("totalExchangeCoin") val totalExchangeCoin: Long = 0L,
    @SerializedName("cashBalance") val cashBalance: Double = 0.0,
    @SerializedName("frozenCashAmount") val frozenCashAmount: Double = 0.0,
    @SerializedName("totalExchangeAmount") val totalExchangeAmount: Double = 0.0,
    @SerializedName("totalWithdrawAmount") val totalWithdrawAmount: Double = 0.0,
    @SerializedName("exchangeRateDesc") val exchangeRateDesc: String? = null
)
