/*
 * Gson-mapped model of one module in a home tab bar payload, carrying its identity, layout,
 * titles, "more" link settings, nested config and header, and its book items.
 */
package app.home

import com.google.gson.annotations.SerializedName

/**
 * Every field defaults to null, so keys absent from the JSON leave null; moreJumpType and
 * moreJumpTarget also accept snake_case keys through their alternates.
 */
data class AppHomeTabBarModuleItem(
    @SerializedName("moduleId")
    val moduleId: String? = null,
    @SerializedName("id")
    val id: String? = null,
    @SerializedName("moduleCode")
    val moduleCode: String? = null,
    @SerializedName("moduleName")
    val moduleName: String? = null,
    @SerializedName("moduleType")
    val moduleType: String? = null,
    @SerializedName("layoutStyle")
    val layoutStyle: String? = null,
    @SerializedName("dataSourceType")
    val dataSourceType: String? = null,
    @SerializedName("title")
    val title: String? = null,
    @SerializedName("subtitle")
    val subtitle: String? = null,
    @SerializedName("moreLabel")
    val moreLabel: String? = null,
    @SerializedName(value = "moreJumpType", alternate = ["more_jump_type"])
    val moreJumpType: String? = null,
    @SerializedName(value = "moreJumpTarget", alternate = ["more_jump_target"])
    val moreJumpTarget: String? = null,
    @SerializedName("moduleConfig")
    val moduleConfig: ModuleConfig? = null,
    @SerializedName("config")
    val config: ChannelConfig? = null,
    @SerializedName("header")
    val header: ChannelHeader? = null,
    @SerializedName("items")
    val items: List<AppHomeTabBarBookItem>? = null
)
