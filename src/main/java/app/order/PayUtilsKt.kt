/*
 * Reads a created order's loosely shaped payment response and decides how the client should pay:
 * by mini program, native app SDK or H5 web page. Each value is looked up under several
 * alternative keys, both on the DTO and inside its payParams JSON, through getJsonString, which
 * trims values and turns blanks into null. isAppPayment and isH5Payment first rule out mini
 * program payment, and isH5Payment also rules out app payment, so no two outcomes hold at once.
 * The remaining helpers format order list rows and amounts for display.
 */
package app.order

import com.google.gson.JsonObject

fun AppCreateOrderDto.isMiniProgramPay(): Boolean {
    // payParams.payType takes priority over the type field; if neither is present, the order is
    // not a mini program payment.
    val payType = resolvePayType()?.uppercase() ?: return false
    return payType == "MINIAPP_WEIXIN" || payType == "MINI" || payType.startsWith("miniprogram", ignoreCase = true)
}

fun AppPayStatusDto.isSuccessStatus(): Boolean {
    // Either status field equal to 2 counts as success, so a response that carries only one of
    // them still resolves.
    return payStatus == 2 || paymentStatus == 2
}

// When both a pay URL and a plain URL are present the pay URL is used.
fun AppCreateOrderDto.extractPayUrl(): String? {
    // Top-level payUrl and pay_url are preferred over the same keys inside payParams; blank
    // strings fall through to the next candidate.
    val urlField = payUrl?.trim()?.takeIf { it.isNotEmpty() }
        ?: pay_url?.trim()?.takeIf { it.isNotEmpty() }
        ?: payParams?.getJsonString("payUrl")
        ?: payParams?.getJsonString("pay_url")
    val plainUrl = url?.trim()?.takeIf { it.isNotEmpty() } ?: payParams?.getJsonString("url")
    if (urlField != null && plainUrl != null) return urlField
    return urlField ?: plainUrl
}

fun AppCreateOrderDto.extractH5Url(): String? {
    // The order sets priority: payParams keys come before top-level fields, and h5Url before
    // redirectUrl. For example, payParams with url plus a top-level payUrl yields the payParams
    // url.
    payParams?.getJsonString("h5Url")?.let { return it }
    payParams?.getJsonString("redirectUrl")?.let { return it }
    payParams?.getJsonString("payUrl")?.let { return it }
    payParams?.getJsonString("url")?.let { return it }
    payParams?.getJsonString("pay_url")?.let { return it }
    url?.trim()?.takeIf { it.isNotEmpty() }?.let { return it }
    payUrl?.trim()?.takeIf { it.isNotEmpty() }?.let { return it }
    pay_url?.trim()?.takeIf { it.isNotEmpty() }?.let { return it }
    return null
}

fun JsonObject.isWechatPayParams(): Boolean {
    val appId = getJsonString("appId") ?: getJsonString("appid")
    val prepayId = getJsonString("prepayId") ?: getJsonString("prepayid")
    return !appId.isNullOrBlank() && !prepayId.isNullOrBlank()
}

fun AppCreateOrderDto.shouldOpenPayPage(): Boolean {
    return payStatus == 1 || !extractH5Url().isNullOrBlank()
}

fun AppCreateOrderDto.extractPayInfoString(): String? {
    val params = payParams ?: return null
    extractOrderString(params)?.let { return it }
    // A single primitive entry is taken as the order string itself.
    if (params.size() == 1) {
        val onlyValue = params.entrySet().firstOrNull()?.value
        if (onlyValue != null && onlyValue.isJsonPrimitive) {
            return onlyValue.asString.trim().takeIf { it.isNotEmpty() }
        }
    }
    return null
}

fun AppCreateOrderDto.getPayType(): String? {
    return type?.trim()?.takeIf { it.isNotEmpty() } ?: payParams?.getJsonString("type")
}

fun AppCreateOrderDto.resolvePayType(): String? {
    return payParams?.getJsonString("payType") ?: getPayType()
}

fun AppCreateOrderDto.extractPayObject(): JsonObject? {
    payParams?.get("pay")?.takeIf { it.isJsonObject }?.asJsonObject?.let { return it }
    // The whole payParams object is returned when it itself carries appId and prepayId, which
    // covers responses not wrapped in a pay object.
    payParams?.apply { if (isWechatPayParams()) return this }
    return null
}

fun AppCreateOrderDto.getPayAction(): String? {
    return payParams?.getJsonString("payAction")
}

fun AppCreateOrderDto.isH5Payment(): Boolean {
    if (isMiniProgramPay() || isAppPayment()) return false
    val action = getPayAction()
    // This is a prefix match, so any action beginning with OPEN_H5_URL counts, unlike
    // isAppPayment, which compares the whole trimmed value.
    if (action != null && action.startsWith("OPEN_H5_URL", ignoreCase = true)) return true
    if (!extractH5Url().isNullOrBlank()) return true
    if (!extractPayUrl().isNullOrBlank()) return true
    val type = getPayType()?.lowercase()
    return type == "h5" || type == "mihua-h5" || type == "unionpay"
}

fun AppCreateOrderDto.isAppPayment(): Boolean {
    if (isMiniProgramPay()) return false
    val action = getPayAction()?.trim()?.uppercase()
    // An explicit H5 action overrides any WeChat parameters that are also present.
    if (action == "OPEN_H5_URL") return false
    extractPayObject()?.let {
        if (it.isWechatPayParams()) return true
    }
    return getPayType()?.lowercase() == "app"
}

// Shows at most the first 16 characters when the value is long enough.
fun AppOrderListItemDto.displayOrderNo(): String {
    // The value comes from createTime. A 19-character value shows its first 16 characters, and a
    // 10-character value shows whole.
    val raw = createTime?.trim()?.ifEmpty { null }.orEmpty()
    if (raw.isEmpty()) return "—"
    val compact = raw.take(16)
    return if (compact.length >= 16) compact else raw
}

fun AppOrderListItemDto.displayPaymentNo(): String {
    return orderNo?.trim()?.ifEmpty { null }.orEmpty().ifEmpty { "—" }
}

fun AppOrderListItemDto.formatAmount(): String = formatYuan(payAmount)

fun AppOrderListItemDto.displayTradeNo(): String {
    return goodsNameSnapshot?.trim()?.ifEmpty { null }.orEmpty().ifEmpty { "—" }
}

/**
 * Codes outside 0 to 5, including null, show a dash.
 */
fun AppOrderListItemDto.orderStatusText(): String = when (orderStatus) {
    0 -> "待支付"
    1 -> "已支付"
    2 -> "退款中"
    3 -> "已退款"
    4 -> "已取消"
    5 -> "已关闭"
    else -> "—"
}

fun formatYuan(value: Double): String {
    // Whole amounts drop the decimals: 12.0 gives ¥ 12, while 12.5 gives ¥ 12.50. The decimal
    // formatting follows the default locale.
    if (value == value.toLong().toDouble()) return "¥ ${value.toLong()}"
    return "¥ %.2f".format(value)
}

fun extractOrderString(json: JsonObject): String? {
    // The first matching key wins, so orderStr is chosen before payInfo.
    json.getJsonString("orderStr")?.let { return it }
    json.getJsonString("orderInfo")?.let { return it }
    json.getJsonString("orderString")?.let { return it }
    json.getJsonString("alipayOrderInfo")?.let { return it }
    json.getJsonString("payInfo")?.let { return it }
    return null
}

fun JsonObject.getJsonString(key: String): String? {
    val element = get(key) ?: return null
    if (element.isJsonNull) return null
    // JSON null and blank strings both return null; numbers come back in their string form.
    return element.asString.trim().ifEmpty { null }
}
