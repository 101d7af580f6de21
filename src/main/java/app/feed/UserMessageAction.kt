package app.feed

import com.google.gson.annotations.SerializedName

/** 消息跳转动作 */
data class UserMessageAction(
    @SerializedName("type") val type: String? = null,
    @SerializedName("target") val target: String? = null,
)
