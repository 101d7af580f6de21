/*
 * Describes one channel object as Gson reads it from the channel endpoint. Every field is nullable
 * with a null default, so missing keys read as null instead of failing the parse. Several fields
 * also accept a second JSON key: order or sort, title or channelName, serverId or id, style or
 * channelStyleType. HomeChannelSource parses each raw item into this type, sorts by sortOrder and
 * converts each result with toHomeTab.
 */
package app.home

import com.google.gson.annotations.SerializedName

/**
 * 频道接口返回的单个频道对象（逐项解析），由 [toHomeTab] 转成首页 Tab。
 */
data class TabInfo(
    @SerializedName("type")
    val type: Int? = null,
    @SerializedName("tabId")
    val tabId: String? = null,
    @SerializedName("category")
    val category: Category? = null,
    @SerializedName("channelCode")
    val channelCode: String? = null,
    @SerializedName("status")
    val status: String? = null,
    @SerializedName("style", alternate = ["channelStyleType"])
    val style: Int? = null,
    @SerializedName("order", alternate = ["sort"])
    val order: Int? = null,
    @SerializedName("priority")
    val priority: Int? = null,
    @SerializedName("title", alternate = ["channelName"])
    val title: String? = null,
    @SerializedName("name")
    val fallbackTitle: String? = null,
    @SerializedName("serverId", alternate = ["id"])
    val serverId: String? = null,
    @SerializedName("channelId")
    val channelId: String? = null,
    @SerializedName("tabBarId")
    val tabBarId: String? = null,
    @SerializedName("schemeId")
    val schemeId: String? = null,
    @SerializedName("defaultFlag")
    val defaultFlag: Int? = null,
) {
    /**
     * The category name may come under name or categoryName, and productType stays a string here.
     */
    data class Category(
        @SerializedName("name", alternate = ["categoryName"])
        val name: String? = null,
        @SerializedName("productType")
        val productType: String? = null,
    )
}
