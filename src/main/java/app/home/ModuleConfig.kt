package app.home

import com.google.gson.annotations.SerializedName

/** 模块的运营配置：id 为 0 表示未配置，此时不使用其中的标题。 */
data class ModuleConfig(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("title")
    val title: String? = null,
    @SerializedName("subtitle")
    val subtitle: String? = null,
)
