/*
 * Models one shortcut entry read from JSON, with every field optional, and derives a trimmed
 * title, a type and a stable key from it. getRetainKey tries configId first, then shortcutCode,
 * then a key built from resolveType. resolveType prefers the explicit type over a lookup of known
 * codes.
 */
package app.uninstall.model

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import java.util.Locale
import api.NullableLongAdapter

data class AppLanleRixShortcutDto(
    @SerializedName("configId")
    @JsonAdapter(NullableLongAdapter::class)
    val configId: Long? = null,
    @SerializedName("shortcutCode")
    val shortcutCode: String? = null,
    @SerializedName("type")
    val type: Int? = null,
    @SerializedName("title")
    val title: String? = null,
    @SerializedName("iconUrl")
    val iconUrl: String? = null,
    @SerializedName("jumpType")
    val jumpType: Int? = null,
    @SerializedName("jumpTarget")
    val jumpTarget: String? = null,
    @SerializedName("productId")
    @JsonAdapter(NullableLongAdapter::class)
    val productId: Long? = null,
    @SerializedName("chapterId")
    @JsonAdapter(NullableLongAdapter::class)
    val chapterId: Long? = null,
    @SerializedName("priceAmount")
    val priceAmount: Double? = null,
    @SerializedName("goodsProductId")
    @JsonAdapter(NullableLongAdapter::class)
    val goodsProductId: Long? = null,
) {
    /**
     * A null title gives an empty string, so callers never get null; for example, "  Clean  "
     * becomes "Clean".
     */
    fun getTrimmedTitle(): String = title?.trim().orEmpty()

    /** Stable key: config id, else trimmed shortcut code, else a key built from the resolved type. */
    fun getRetainKey(): String {
        val configIdValue = configId?.toString()
        // A Long's string form is never empty, so any non-null configId wins.
        if (!configIdValue.isNullOrEmpty()) return configIdValue
        val code = shortcutCode?.trim()
        if (!code.isNullOrEmpty()) return code
        // This is reached only when the code is null or blank; for example, a blank code, no type
        // and jumpType 4 give "retain_4".
        val retainType = resolveType() ?: jumpType ?: 0
        return "retain_$retainType"
    }

    /** Uses the explicit type, otherwise maps known shortcut codes to their type. */
    fun resolveType(): Int? {
        type?.let { return it }
        // The root locale keeps lowercasing independent of the device language, so " VIP_Promo "
        // maps to 3.
        val normalizedCode = shortcutCode?.trim()?.lowercase(Locale.ROOT) ?: return null
        return when (normalizedCode) {
            "product_update" -> 1
            "storage_settings" -> 2
            "vip_promo" -> 3
            else -> null
        }
    }
}
