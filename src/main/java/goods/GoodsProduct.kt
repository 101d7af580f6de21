/*
 * Gson-mapped product entry whose fields all default to null, so keys missing from the JSON stay
 * null. The two computed properties turn the raw amount strings into display prices, and
 * productType decides which PriceFormatter rule applies.
 */
package goods

import com.google.gson.annotations.SerializedName

data class GoodsProduct(
    @SerializedName("productId") val productId: String? = null,
    @SerializedName("productCode") val productCode: String? = null,
    @SerializedName("productName") val productName: String? = null,
    @SerializedName("productType") val productType: Int? = null,
    @SerializedName("priceAmount") val priceAmount: String? = null,
    @SerializedName("originalAmount") val originalAmount: String? = null,
    @SerializedName("vipDuration") val vipDuration: Int? = null,
    @SerializedName("vipDurationUnit") val vipDurationUnit: Int? = null,
    @SerializedName("bookCoinAmount") val bookCoinAmount: Int? = null,
    @SerializedName("tipOne") val tipOne: String? = null,
    @SerializedName("tipTwo") val tipTwo: String? = null,
    @SerializedName("sortOrder") val sortOrder: Int? = null,
) {
    /**
     * For type 1 the amount keeps its decimals, e.g. "9.90" → "9.9". Any other type, including
     * null, reads the string as fen and drops the remainder, e.g. "990" → "9".
     */
    val originalPrice: String
        get() = if (productType == 1) {
            PriceFormatter.toPlainAmount(originalAmount)
        } else {
            PriceFormatter.toWholeYuan(originalAmount)
        }

    val price: String
        get() = if (productType == 1) {
            PriceFormatter.toPlainAmount(priceAmount)
        } else {
            PriceFormatter.toWholeYuan(priceAmount)
        }
}
