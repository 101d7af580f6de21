package app.feed

import q7.c_2

/** 消息跳转动作 */
data class UserMessageAction(
    @c_2("type") val type: String? = null,
    @c_2("target") val target: String? = null,
)
