/*
 * Gson-mapped channel feed payload: channel identity and style, a ChannelConfig, and the list of
 * ChannelFeedModule entries.
 */
package app.home

import com.google.gson.annotations.SerializedName

/**
 * channelStyleType is read as a JSON number, and every field is nullable.
 */
data class ChannelFeedData(
    @SerializedName("channelId")
    val channelId: String? = null,
    @SerializedName("channelCode")
    val channelCode: String? = null,
    @SerializedName("channelName")
    val channelName: String? = null,
    @SerializedName("channelStyleType")
    val channelStyleType: Int? = null,
    @SerializedName("config")
    val config: ChannelConfig? = null,
    @SerializedName("modules")
    val modules: List<ChannelFeedModule>? = null
)
