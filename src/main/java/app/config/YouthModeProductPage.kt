/*
 * Carries one page of feed cards together with the total count for the whole list.
 */
package app.config

import app.home.RecommendFeedCard

data class YouthModeProductPage(val items: List<RecommendFeedCard>, val total: Long)
