/*
 * Turns a backend PayMethod into a PaymentUiOption: it upper-cases payWay, picks a provider from
 * it, and fills the display name and channel defaults.
 */
package app.payment

/**
 * 将接口返回的 [PayMethod] 映射为 UI 展示模型；无法识别时返回 `null`。
 *
 * - **payWay**：仅 `WECHAT`、`ALIPAY`（忽略大小写），其它一律忽略。
 * - **channelName**：后台字段；缺省时按 payWay 用中文占位（微信支付 / 支付宝）。
 */
fun PayMethod.toPaymentUiOption(): PaymentUiOption? {
    // A null or whitespace-only payWay becomes empty, and " alipay " becomes ALIPAY.
    val way = payWay?.trim().orEmpty().uppercase()
    if (way.isEmpty()) return null

    val kind = when (way) {
        "WECHAT" -> PayProvider.WeChat
        "ALIPAY" -> PayProvider.Alipay
        else -> return null
    }

    val apiName = channelName?.trim().orEmpty()
    val label = when {
        apiName.isNotEmpty() -> apiName
        else -> when (kind) {
            PayProvider.WeChat -> "微信支付"
            PayProvider.Alipay -> "支付宝"
        }
    }

    // The stored payWay is the upper-cased value, payChannel falls back to 0, and a blank payType
    // becomes null rather than an empty string.
    return PaymentUiOption(
        payWay = way,
        channelName = label,
        payChannel = payChannel ?: 0,
        payType = payType?.trim()?.takeIf { it.isNotEmpty() },
        kind = kind,
    )
}
