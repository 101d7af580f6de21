package app.home

import q7.c_2

/**
 * Every property defaults to null, so consumers must handle missing values. moreJumpType and
 * moreJumpTarget also list a snake_case key alongside the camelCase one.
 */
data class AppHomeTabBarModuleItem(
    @c_2("moduleId")
    val moduleId: String? = null,
    @c_2("id")
    val id: String? = null,
    @c_2("moduleCode")
    val moduleCode: String? = null,
    @c_2("moduleName")
    val moduleName: String? = null,
    @c_2("moduleType")
    val moduleType: String? = null,
    @c_2("layoutStyle")
    val layoutStyle: String? = null,
    @c_2("dataSourceType")
    val dataSourceType: String? = null,
    @c_2("title")
    val title: String? = null,
    @c_2("subtitle")
    val subtitle: String? = null,
    @c_2("moreLabel")
    val moreLabel: String? = null,
    @c_2(value = "moreJumpType", alternate = ["more_jump_type"])
    val moreJumpType: String? = null,
    @c_2(value = "moreJumpTarget", alternate = ["more_jump_target"])
    val moreJumpTarget: String? = null,
    @c_2("moduleConfig")
    val moduleConfig: ModuleConfig? = null,
    @c_2("config")
    val config: ChannelConfig? = null,
    @c_2("header")
    val header: ChannelHeader? = null,
    @c_2("items")
    val items: List<AppHomeTabBarBookItem>? = null
)
