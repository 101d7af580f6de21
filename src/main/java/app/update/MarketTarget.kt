package app.update

/**
 * 应用商店目标信息
 * 
 * @property uri Intent 的 URI
 * @property storePackage 目标商店的包名，如果为 null 则由系统选择
 */
data class MarketTarget(
    val uri: String,
    val storePackage: String?
)
