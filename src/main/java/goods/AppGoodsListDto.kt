/*
 * Gson-mapped goods list payload holding the product entries and an optional recharge description.
 */
package goods

import com.google.gson.annotations.SerializedName

data class AppGoodsListDto(
    @SerializedName("list") val list: List<GoodsProduct> = emptyList(),
    @SerializedName("rechargeDesc") val rechargeDesc: String? = null,
)
