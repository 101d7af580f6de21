package app.home

/**
 * 发现页金刚位：标题、图标（网络地址优先，否则本地资源）与跳转（类型、目标、附加参数）。
 */
data class DiscoveryKingKongEntry(
    val category: String,
    val categoryDesc: String?,
    val image: Int,
    val type: String?,
    val target: String?,
    val id: String?,
)
