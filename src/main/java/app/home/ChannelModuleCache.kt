/*
 * Keeps the latest module list for each channel id in a process-wide concurrent map. A later put
 * replaces the earlier list, and blank ids are never stored; looking one up returns null.
 */
package app.home

import java.util.concurrent.ConcurrentHashMap

object ChannelModuleCache {
    private val modulesByChannel = ConcurrentHashMap<String, List<AppHomeTabBarModuleItem>>()

    fun getModules(channelId: String): List<AppHomeTabBarModuleItem>? {
        if (channelId.isBlank()) return null
        return modulesByChannel[channelId]
    }

    fun putModules(
        channelId: String,
        modules: List<AppHomeTabBarModuleItem>,
    ) {
        if (channelId.isBlank()) return
        modulesByChannel[channelId] = modules
    }
}
