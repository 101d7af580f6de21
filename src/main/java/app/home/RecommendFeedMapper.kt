/*
 * Maps channel feed modules into a recommend slice of feed cards. Each card's layout depends on a
 * running global index, so numbering carries on across pages. Excluded modules are skipped. Every
 * other module's type and layout style is passed to FeedItemFilter.remember before its product
 * page, or its items' products, become cards.
 */
package app.home

import app.catalog.ProductWork
import app.catalog.getCategoryText
import app.catalog.layoutOf
import app.catalog.summaryOf

internal fun List<ChannelFeedModule>.buildSlice(
    globalIndexOffset: Int,
): RecommendFeedSlice {
    // index starts at globalIndexOffset and goes up once per card added, before de-duplication;
    // with an offset of 20 and three products, the cards get indices 20, 21 and 22.
    var index = globalIndexOffset
    var total = 0L
    var feedModuleId: String? = null
    val mapped = ArrayList<RecommendFeedCard>()
    forEach { module ->
        val type = FeedItemFilter.normalizeType(module.moduleType)
        if (FeedItemFilter.isExcluded(type)) return@forEach
        FeedItemFilter.remember(type, module.layoutStyle)
        val productPage = module.products
        if (productPage != null) {
            module.moduleId
                ?.trim()
                ?.takeIf { it.isNotEmpty() }
                ?.let { feedModuleId = it }
            if (productPage.total > 0) total = productPage.total
            productPage.list.forEach { product ->
                mapped.add(product.toFeedCard(index))
                index++
            }
            return@forEach
        }
        val offset = FeedItemFilter.offsetOf(type, module.layoutStyle)
        (module.items ?: emptyList()).drop(offset).forEach { item ->
            val product = item.product ?: return@forEach
            mapped.add(product.toFeedCard(index))
            index++
        }
    }
    // When no product page gave a positive total, the total is the offset plus the mapped count;
    // for example, 20 plus 3 cards gives 23.
    if (total <= 0L && mapped.isNotEmpty()) {
        total = (globalIndexOffset + mapped.size).toLong()
    }
    return RecommendFeedSlice(
        items = mapped.distinctBy { it.id },
        total = total,
        feedModuleId = feedModuleId,
    )
}

internal fun ProductWork.toFeedCard(globalIndex: Int): RecommendFeedCard {
    // A missing or blank productId gives an id built from the object's hash code. The same value
    // fills both id and productId, and buildSlice de-duplicates on it.
    val id = productId?.trim().orEmpty().ifEmpty { "unknown_${hashCode()}" }
    val layout = layoutOf(globalIndex)
    val summary = summaryOf()
    val (author, category) = buildTitle(this)
    return RecommendFeedCard(
        id = id,
        productId = id,
        layout = layout,
        recommendLabel = recommendCopy?.trim().orEmpty(),
        bookTitle = normalizeText(name),
        summary = intro?.trim().orEmpty(),
        bannerImageUrl = summary.bannerImageUrl,
        thumbnailUrl = summary.thumbnailUrl,
        imageUrls = summary.imageUrls,
        footerLeft = author,
        footerRight = category,
        productType = productType,
    )
}

private fun buildTitle(product: ProductWork): Pair<String, String> {
    val left = product.author?.trim().orEmpty().ifBlank { "" }
    val right = when (product.isSerializing) {
        3 -> ""
        2 -> ""
        1 -> ""
        else -> ""
    }
    val title = if (right.isNotEmpty()) left + "" + right else left
    // The pair returned holds the author-and-status line, chosen by isSerializing, and the
    // category text from getCategoryText(2).
    val category = product.getCategoryText(2)
    return title to category
}

private fun normalizeText(text: String?): String {
    val value = text?.trim().orEmpty()
    if (value.isEmpty()) return ""
    return when {
        value.startsWith("") && value.endsWith("") -> value
        else -> "" + value + ""
    }
}
