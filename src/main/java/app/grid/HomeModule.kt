/*
 * Models the home screen's content blocks as a closed set of immutable modules: three
 * recommendation card variants that differ in their media fields, and three grid variants that
 * hold MixedGridCell lists. Click handlers are carried as lambda fields that default to no-ops, so
 * a module built without them ignores taps. Because every variant is a data class, equality,
 * hashing and copy also cover these callback fields.
 */
package app.grid

sealed class HomeModule {
    /**
     * Each subtype must supply an id; nothing here checks that ids are unique.
     */
    abstract val id: String

    /**
     * Banner card variant that shows one bannerImageUrl and no summary text; productType stays
     * null unless given.
     */
    data class RecommendBanner(
        override val id: String,
        val recommendLabel: String,
        val bookTitle: String,
        val bannerImageUrl: String,
        val footerLeft: String,
        val footerRight: String,
        val onViewAll: () -> Unit = {},
        val onCardClick: () -> Unit = {},
        val productType: Int? = null,
    ) : HomeModule()

    /**
     * Differs from the banner by adding a summary text and a thumbnailUrl.
     */
    data class RecommendHorizontal(
        override val id: String,
        val recommendLabel: String,
        val bookTitle: String,
        val summary: String,
        val thumbnailUrl: String,
        val footerLeft: String,
        val footerRight: String,
        val onViewAll: () -> Unit = {},
        val onCardClick: () -> Unit = {},
        val productType: Int? = null,
    ) : HomeModule()

    /** 无文字 summary，以多张图片展示 */
    data class RecommendTripleImages(
        override val id: String,
        val recommendLabel: String,
        val bookTitle: String,
        val imageUrls: List<String>,
        val footerLeft: String,
        val footerRight: String,
        val onViewAll: () -> Unit = {},
        val onCardClick: () -> Unit = {},
        val productType: Int? = null,
    ) : HomeModule()

    /**
     * Has the same fields as GridThreeColumn and GridTwoColumnWide, so only the subtype tells them
     * apart. onItemClick receives the tapped MixedGridCell, and the view-all entry is shown by
     * default.
     */
    data class GridFourColumn(
        override val id: String,
        val moduleTitle: String,
        val cells: List<MixedGridCell>,
        val viewAllLabel: String = "查看全部",
        val showViewAll: Boolean = true,
        val onViewAll: () -> Unit = {},
        val onItemClick: (MixedGridCell) -> Unit = {},
    ) : HomeModule()

    data class GridThreeColumn(
        override val id: String,
        val moduleTitle: String,
        val cells: List<MixedGridCell>,
        val viewAllLabel: String = "查看全部",
        val showViewAll: Boolean = true,
        val onViewAll: () -> Unit = {},
        val onItemClick: (MixedGridCell) -> Unit = {},
    ) : HomeModule()

    data class GridTwoColumnWide(
        override val id: String,
        val moduleTitle: String,
        val cells: List<MixedGridCell>,
        val viewAllLabel: String = "查看全部",
        val showViewAll: Boolean = true,
        val onViewAll: () -> Unit = {},
        val onItemClick: (MixedGridCell) -> Unit = {},
    ) : HomeModule()
}
