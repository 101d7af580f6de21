package app.payment

import q7.c_2

/**
 * Every field is nullable and defaults to null, so any may be absent.
 */
data class PayMethod(
    @c_2("payChannel") val payChannel: Int? = null,
    /** 渠道名称（展示用），来自接口返回 */
    @c_2("channelName") val channelName: String? = null,
    @c_2("payScene") val payScene: Int? = null,
    @c_2("payWay") val payWay: String? = null,
    @c_2("payType") val payType: String? = null,
    @c_2("sort") val sort: Int? = null,
)
