package app.config

/**
 * total is stored separately and is not derived from items.size.
 */
data class YouthModeProductPage(val items: List<FeedItem>, val total: Long)
