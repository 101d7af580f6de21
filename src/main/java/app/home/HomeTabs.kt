/*
 * Maps TabInfo records into HomeTab values. toHomeTab picks a non-blank label, trims the
 * identifiers and delegates to toTabKind. toTabKind checks the fields in a fixed precedence, using
 * kindFromTabId and kindFromCategoryName as lookup tables. sortOrder supplies an ordering key, and
 * defaultTabs exposes a fixed channel list.
 */
package app.home

import java.util.Locale

fun defaultTabs(): List<HomeTab> = HomeChannelSource.channels

// Resolution order: tab id, channel code, category name, status, then style.
fun TabInfo.toTabKind(): TabKind {
    // A type of 1 returns Mixed before any other field, including tabId, is read.
    if (type == 1) {
        return TabKind.Mixed
    }

    // Any non-blank tabId settles the result, so an unknown id gives ComingSoon and the later
    // fields are ignored.
    tabId?.trim()?.takeIf { it.isNotEmpty() }?.let { return kindFromTabId(it) }

    val categoryName = category?.name?.trim()?.lowercase(Locale.ROOT).orEmpty()
    val channelCodeRaw = channelCode?.trim()?.lowercase(Locale.ROOT).orEmpty()

    // A non-empty channel code also ends resolution: an unmatched code such as "xyz" yields
    // ComingSoon without consulting the category, status or style.
    if (channelCodeRaw.isNotEmpty()) {
        when (channelCodeRaw) {
            "female", "male", "hot", "hh", "mixed", "blend", "hybrid", "new_work" -> return TabKind.Mixed
            "update" -> return TabKind.Updates
            "recommend" -> return TabKind.Recommend
            "recommend_waterfall" -> return TabKind.Waterfall
            "discover" -> return TabKind.Discovery
        }
        // The second table catches short codes missed above, for example "gx" becomes "GX" and
        // maps to Updates, and "fx" maps to Discovery.
        when (channelCodeRaw.uppercase(Locale.ROOT)) {
            "UPDATE", "UPDATES" -> return TabKind.Updates
            "GX" -> return TabKind.Updates
            "FX", "DISCOVER", "DISCOVERY", "FIND" -> return TabKind.Discovery
            "RECOMMEND" -> return TabKind.Recommend
            "RECOMMEND_WATERFALL" -> return TabKind.Waterfall
            "NEW_WORK", "HH", "HYBRID", "MIXED" -> return TabKind.Mixed
        }
        return TabKind.ComingSoon
    }

    if (categoryName.isNotEmpty()) {
        // A null result falls through to status, unlike the channel-code branch.
        kindFromCategoryName(categoryName)?.let { return it }
    }

    // Any non-blank status returns here, so style is only used when status is null or blank.
    val normalized = status?.trim()?.takeIf { it.isNotEmpty() }?.uppercase(Locale.ROOT)
    if (normalized != null) {
        return when (normalized) {
            "MIXED", "HYBRID", "BLEND", "HH" -> TabKind.Mixed
            "UPDATE", "UPDATES" -> TabKind.Updates
            "GX" -> TabKind.Updates
            "FX", "DISCOVER", "DISCOVERY", "FIND" -> TabKind.Discovery
            "RECOMMEND" -> TabKind.Recommend
            "PLACEHOLDER", "COMING_SOON", "EMPTY", "DEFAULT" -> TabKind.ComingSoon
            else -> TabKind.ComingSoon
        }
    }

    return when (style) {
        1 -> TabKind.Updates
        2 -> TabKind.Discovery
        3 -> TabKind.Mixed
        else -> TabKind.ComingSoon
    }
}

fun kindFromTabId(raw: String): TabKind {
    return when (raw.trim().lowercase(Locale.ROOT)) {
        "updates", "update", "latest" -> TabKind.Updates
        "recommend" -> TabKind.Recommend
        "discover", "discovery", "find" -> TabKind.Discovery
        "recommend_waterfall" -> TabKind.Waterfall
        "new_work", "new" -> TabKind.Mixed
        else -> TabKind.ComingSoon
    }
}

/**
 * Returns null instead of ComingSoon so toTabKind can try further fields.
 */
fun kindFromCategoryName(raw: String): TabKind? {
    return when (raw.trim().lowercase(Locale.ROOT)) {
        "update", "updates", "latest" -> TabKind.Updates
        "recommend" -> TabKind.Recommend
        "discover", "discovery", "find" -> TabKind.Discovery
        "recommend_waterfall" -> TabKind.Waterfall
        "hot", "new", "mixed" -> TabKind.Mixed
        else -> null
    }
}

/**
 * order wins over priority, and a tab with neither sorts after all others.
 */
fun TabInfo.sortOrder(): Int = order ?: priority ?: Int.MAX_VALUE

fun TabInfo.toHomeTab(): HomeTab? {
    // Without a non-blank title or fallbackTitle, the tab is dropped by returning null.
    val label = title?.trim()?.takeIf { it.isNotEmpty() } ?: fallbackTitle?.trim()?.takeIf { it.isNotEmpty() } ?: return null
    val serverId = serverId?.trim()?.takeIf { it.isNotEmpty() } ?: channelId?.trim()?.takeIf { it.isNotEmpty() }
    val kind = toTabKind()

    return HomeTab(
        title = label,
        kind = kind,
        tabBarId = tabBarId?.trim().orEmpty(),
        channelId = channelId?.trim().orEmpty(),
        channelCode = channelCode?.trim().orEmpty(),
        schemeId = schemeId?.trim()?.takeIf { it.isNotEmpty() },
        channelServerId = serverId,
        defaultFlag = defaultFlag,
        productType = category?.productType?.trim()?.toIntOrNull() ?: 0
    )
}
