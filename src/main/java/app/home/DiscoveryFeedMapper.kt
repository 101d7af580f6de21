/*
 * Turns a list of channel feed modules into a discovery slice: a navigation row plus a grid of
 * comic items de-duplicated by comicId, with a total and the last non-blank module id. Modules
 * that FeedItemFilter excludes are skipped. An icon_nav module can fill the navigation row, a
 * module with a product page contributes its products, and any other module contributes its items
 * mapped through toWork. buildNavTabs gives a fixed four-entry row built from local icons and
 * route targets.
 */
package app.home

import app.account.ProfileStore
import app.catalog.badgeLabel
import app.catalog.toListItemModel
import app.catalog.labelOfKind
import app.comic2.CategoryInfo
import app.navigation.JumpKind
import app.navigation.RouteKind
import app.reader.ComicGridItem
import com.fendetra.view.R

/**
 * Modules are visited in order, so a later product page replaces total only when its own total is
 * positive, and replaces feedModuleId only when its module id is non-blank after trimming.
 */
internal fun List<ChannelFeedModule>.buildDiscoverySlice(): DiscoveryFeedSlice {
    var kingKong: List<DiscoveryKingKongEntry> = emptyList()
    var total = 0L
    var feedModuleId: String? = null
    val mapped = ArrayList<ComicGridItem>()
    forEach { module ->
        val type = FeedItemFilter.normalizeType(module.moduleType)
        if (FeedItemFilter.isExcluded(type)) return@forEach
        if (type == "icon_nav") {
            // Only the first icon_nav module that yields at least one entry fills the row, but
            // every icon_nav module is kept out of the grid.
            if (kingKong.isEmpty()) {
                // Leading items are dropped by the count FeedItemFilter gives for this type and
                // layout style; an offset of 1 on five items leaves four.
                val offset = FeedItemFilter.offsetOf(type, module.layoutStyle)
                kingKong = (module.items ?: emptyList())
                    .drop(offset)
                    .mapNotNull { it.toNavTab() }
            }
            return@forEach
        }
        val productPage = module.products
        if (productPage != null) {
            module.moduleId
                ?.trim()
                ?.takeIf { it.isNotEmpty() }
                ?.let { feedModuleId = it }
            if (productPage.total > 0) total = productPage.total
            mapped.addAll(productPage.list.map { product -> product.toListItemModel(2) })
            return@forEach
        }
        val offset = FeedItemFilter.offsetOf(type, module.layoutStyle)
        (module.items ?: emptyList()).drop(offset).forEach { item ->
            item.toWork()?.let(mapped::add)
        }
    }
    // When no product page gave a positive total, the total becomes the mapped count before
    // de-duplication: three items, two of which share a comicId, give a total of 3 but only two
    // comics.
    if (total <= 0L && mapped.isNotEmpty()) total = mapped.size.toLong()
    return DiscoveryFeedSlice(
        kingKong = kingKong,
        comics = mapped.distinctBy { it.comicId },
        total = total,
        feedModuleId = feedModuleId,
    )
}

/**
 * Returns null when the item has no title. The first value of resolvedTypeAndTarget becomes the
 * jump type and the second becomes the target.
 */
internal fun AppHomeTabBarBookItem.toNavTab(): DiscoveryKingKongEntry? {
    val label = getTitle() ?: return null
    val (type, target) = resolvedTypeAndTarget
    return DiscoveryKingKongEntry(
        category = label,
        categoryDesc = ProfileStore.buildAvatarUrl(getSourceName()),
        image = iconForCategory(label),
        type = type,
        target = target,
        id = slotCode,
    )
}

/**
 * Uses the attached product when there is one: its list model is returned unchanged if it has a
 * tagBrush, and otherwise with productType taken from this item. With no product, getBestTitle and
 * getTitle must both be non-null, and the best title becomes both id and comicId.
 */
internal fun AppHomeTabBarBookItem.toWork(): ComicGridItem? {
    product?.let { product ->
        product.toListItemModel(2).let { item ->
            if (item.tagBrush != null) return item
            return item.copy(productType = productType)
        }
    }
    val name = getBestTitle() ?: return null
    val author = getTitle() ?: return null
    return ComicGridItem(
        id = name,
        title = author,
        categoryLine = getDescription(),
        tag = resolveTitle(),
        tagBrush = null,
        coverImageUrl = ProfileStore.buildAvatarUrl(getSourceName()).orEmpty(),
        comicId = name,
        productType = getChapterCount(),
    )
}

/**
 * The product's badge label is used when present; otherwise the item's own badge label is used,
 * which may be null.
 */
private fun AppHomeTabBarBookItem.resolveTitle(): String? {
    product?.let { it.badgeLabel()?.let { return it } }
    return badge.labelOfKind()
}

internal fun buildNavTabs(): List<DiscoveryKingKongEntry> = listOf(
    DiscoveryKingKongEntry(
        category = "",
        categoryDesc = null,
        image = R.mipmap.ic_nav_category,
        type = JumpKind.ROUTE.value,
        target = RouteKind.CATEGORY.value,
        id = null,
    ),
    DiscoveryKingKongEntry(
        category = "",
        categoryDesc = null,
        image = R.mipmap.ic_nav_rank,
        type = JumpKind.ROUTE.value,
        target = RouteKind.RANK.value,
        id = "girl",
    ),
    DiscoveryKingKongEntry(
        category = "",
        categoryDesc = null,
        image = R.mipmap.ic_nav_new_comic,
        type = JumpKind.ROUTE.value,
        target = CategoryInfo.NEW_COMIC.value,
        id = null,
    ),
    DiscoveryKingKongEntry(
        category = "",
        categoryDesc = null,
        image = R.mipmap.ic_nav_finished,
        type = JumpKind.ROUTE.value,
        target = CategoryInfo.FINISHED.value,
        id = null,
    ),
)

private fun iconForCategory(label: String): Int {
    return when {
        label.contains("") -> R.mipmap.ic_nav_category
        label.contains("") -> R.mipmap.ic_nav_rank
        label.contains("") || label.contains("") -> R.mipmap.ic_nav_new_comic
        label.contains("") -> R.mipmap.ic_nav_finished
        else -> R.mipmap.ic_nav_category
    }
}
