/*
 * Extension functions that turn a ProductWork into feed card choices: a kind, a CardLayout and the
 * strings of a FeedItemStats. kindOf drives both layoutOf and summaryOf; it prefers layoutType and
 * otherwise infers a kind from cleanTags and primaryTitle. Strings from bannerUrl, coverUrl and
 * moduleUrls pass through ProfileStore.instance.buildAvatarUrl, with null results becoming empty
 * strings.
 */
package app.catalog

import app.account.ProfileStore
import app.home.CardLayout

fun ProductWork.badgeLabel(): String? = badge.labelOfKind()

/**
 * Kinds 1 to 3 map to fixed layouts; a null or other kind alternates by index, so index 0 gives
 * Hero and index 1 Horizontal.
 */
fun ProductWork.layoutOf(index: Int): CardLayout = when (kindOf()) {
    1 -> CardLayout.Horizontal
    2 -> CardLayout.Triple
    3 -> CardLayout.Hero
    else -> if (index % 2 == 0) CardLayout.Hero else CardLayout.Horizontal
}

fun ProductWork.summaryOf(): FeedItemStats {
    // Only the first ten clean tags reach kind 2's list.
    val primary = cleanTags().take(10)
    val title = primaryTitle()
    return when (kindOf()) {
        1 -> {
            val first = primary.firstOrNull().orEmpty()
            FeedItemStats(first, first, listOfNotNull(first.takeIf { it.isNotEmpty() }))
        }

        2 -> {
            val label = primary.firstOrNull() ?: ""
            val caption = primary.firstOrNull() ?: ""
            FeedItemStats(label, caption, primary)
        }

        3 -> FeedItemStats(
            title,
            title,
            listOfNotNull(title.takeIf { it.isNotEmpty() })
        )

        else -> {
            val brand = displayTitle()
            FeedItemStats(
                brand,
                brand,
                listOfNotNull(brand.takeIf { it.isNotEmpty() })
            )
        }
    }
}

fun ProductWork.primaryTitle(): String =
    ProfileStore.instance.buildAvatarUrl(bannerUrl?.trim()?.toString()) ?: ""

fun ProductWork.displayTitle(): String {
    val first = ProfileStore.instance.buildAvatarUrl(coverUrl?.trim()?.toString()).orEmpty()
    if (first.isNotBlank()) return first
    val second = cleanTags().firstOrNull().orEmpty()
    return second.ifBlank { primaryTitle() }
}

fun ProductWork.kindOf(): Int? {
    // layoutType wins whenever set. Otherwise two clean tags and a blank title give 2, while a
    // title plus one tag matches no rule and gives null.
    layoutType?.let { return it.toInt() }
    val primary = cleanTags()
    val title = primaryTitle()
    return when {
        title.isNotBlank() && primary.isEmpty() -> 3
        primary.size == 1 && title.isBlank() -> 1
        primary.size in 2..10 && title.isBlank() -> 2
        else -> null
    }
}

/**
 * Tags whose result is null or empty after trimming are dropped, so the list can be shorter than
 * moduleUrls.
 */
fun ProductWork.cleanTags(): List<String> {
    val list = moduleUrls.orEmpty()
    return list.mapNotNull { candidate ->
        val r =
            ProfileStore.instance.buildAvatarUrl(candidate.trim().toString())?.trim()?.toString()
        r?.takeIf { it.isNotEmpty() }
    }
}
