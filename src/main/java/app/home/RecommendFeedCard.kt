package app.home


/**
 * 推荐流卡片模型。
 */
data class RecommendFeedCard(
    val id: String,
    val productId: String,
    val layout: CardLayout,
    /** 荐语 Label 文字 */
    val recommendLabel: String,
    /** 书名 */
    val bookTitle: String,
    /** 简介 */
    val summary: String = "",
    /** banner 图 */
    val bannerImageUrl: String = "",
    /** 缩略图 */
    val thumbnailUrl: String = "",
    /** 图片列表 */
    val imageUrls: List<String> = emptyList(),
    /** 底部左侧文字 */
    val footerLeft: String = "",
    /** 底部右侧文字 */
    val footerRight: String = "",
    /** 商品类型 */
    val productType: Int? = null,
)
