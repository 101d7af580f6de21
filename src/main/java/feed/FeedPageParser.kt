package feed

import app.catalog.getCategoryNames
import app.catalog.toListItemModel
import app.home.ChannelFeedModule
import app.home.WaterfallFeedItem

/** One parsed waterfall page: its cards, the total the server gave (0 if none) and its feed module id. */
data class FeedPage(
    val items: List<WaterfallFeedItem>,
    val total: Long,
    val title: String?,
)

/**
 * Cards of a waterfall page: every work of the modules' product pages and of their items, in
 * order, once each. The last module with a product page names the feed (its id is sent back to
 * ask for the next page) and gives the total.
 */
fun parseFeedPage(modules: List<ChannelFeedModule>): FeedPage {
    var total = 0L
    var title: String? = null
    val works = ArrayList<app.catalog.ProductWork>()
    modules.forEach { module ->
        val page = module.products
        if (page != null) {
            module.moduleId?.trim()?.takeIf { it.isNotEmpty() }?.let { title = it }
            if (page.total > 0) total = page.total
            works.addAll(page.list)
        } else {
            module.items.orEmpty().mapNotNullTo(works) { it.product }
        }
    }
    val items = works.map { product ->
        val work = product.toListItemModel(2)
        WaterfallFeedItem(
            id = work.id,
            recommendCopy = product.recommendCopy?.trim().orEmpty(),
            categories = product.getCategoryNames(3),
            work = work,
        )
    }.distinctBy { it.id }
    return FeedPage(items = items, total = total, title = title)
}
