/*
 * A report request in which actionType is the only required field; every other field is an
 * optional shortcut identifier named like the matching AppLanleRixShortcutDto field.
 */
package app.uninstall.model

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import api.NullableLongAdapter

data class AppUninstallReportRequest(
    @SerializedName("actionType")
    val actionType: Int,
    @SerializedName("configId")
    @JsonAdapter(NullableLongAdapter::class)
    val configId: Long? = null,
    @SerializedName("shortcutCode")
    val shortcutCode: String? = null,
    @SerializedName("shortcutType")
    val shortcutType: Int? = null,
    @SerializedName("productId")
    @JsonAdapter(NullableLongAdapter::class)
    val productId: Long? = null,
    @SerializedName("goodsProductId")
    @JsonAdapter(NullableLongAdapter::class)
    val goodsProductId: Long? = null,
)
