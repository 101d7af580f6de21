package app.home

import app.network.GsonProvider

/**
 * 首页频道来源：把频道接口的原始列表逐项解析为 [HomeTab]；接口没有频道时使用内置频道。
 */
object HomeChannelSource {

    /** 内置频道：没有频道 id，各页面展示本地示例内容。 */
    val channels: List<HomeTab> = listOf(
        HomeTab(title = "推荐", kind = TabKind.Mixed, tabBarId = "", channelId = "", channelCode = "mixed"),
        HomeTab(title = "发现", kind = TabKind.Discovery, tabBarId = "", channelId = "", channelCode = "discover"),
        HomeTab(title = "漫剧", kind = TabKind.Waterfall, tabBarId = "", channelId = "", channelCode = "recommend_waterfall"),
    )

    fun hasNoChannels(rawList: List<Any?>): Boolean = rawList.none { it != null }

    /**
     * Items that fail to parse or have no title are skipped; the rest keep their order key
     * (order, then priority). An empty raw list gives the built-in channels.
     */
    fun getChannelsOrDefault(rawList: List<Any?>): List<HomeTab> {
        if (hasNoChannels(rawList)) return channels
        return rawList.mapNotNull { parse(it) }
            .sortedBy { it.sortOrder() }
            .mapNotNull { it.toHomeTab() }
    }

    private fun parse(raw: Any?): TabInfo? {
        if (raw == null) return null
        val gson = GsonProvider.gson
        return runCatching { gson.fromJson(gson.toJsonTree(raw), TabInfo::class.java) }.getOrNull()
    }
}
