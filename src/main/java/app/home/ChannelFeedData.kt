package app.home

import q7.c_2

/**
 * Every field defaults to null, so a missing modules list is null, not empty.
 */
data class ChannelFeedData(
    @c_2("channelId")
    val channelId: String? = null,
    @c_2("channelCode")
    val channelCode: String? = null,
    @c_2("channelName")
    val channelName: String? = null,
    @c_2("channelStyleType")
    val channelStyleType: Int? = null,
    @c_2("config")
    val config: ChannelConfig? = null,
    @c_2("modules")
    val modules: List<ChannelFeedModule>? = null
)
