/*
 * Turns cash and coin ledger DTOs into AccountDetailsFlowItem rows. The title falls back from
 * business description to remark to a fixed label, the timestamp is cut to its date, and the
 * amount gets an explicit sign.
 */
package app.welfare

import app.task.AppTaskCashLedgerItemDto
import app.task.AppTaskCoinLedgerItemDto
import java.util.Locale
import kotlin.math.abs

fun formatSignedAmount(amount: Double): String {
    val absValue = abs(amount)
    // Uses the US locale so the decimal separator is a dot. For example, 2.0 gives "2.00", which
    // is trimmed to "2" and returned as "+2", while -3.5 gives "-3.50".
    var text = String.format(Locale.US, "%.2f", absValue)
    if (text.endsWith(".00")) {
        text = text.dropLast(3)
    }
    return when {
        amount > 0 -> "+${text}"
        amount < 0 -> "-${text}"
        else -> "0"
    }
}

fun formatSignedLong(value: Long): String = when {
    value > 0 -> "+$value"
    // Negative values already carry their minus sign from toString.
    value < 0 -> value.toString()
    else -> "0"
}

// 形如 yyyy-MM-dd... 的时间只保留日期部分
fun normalizeDate(raw: String): String {
    val value = raw.trim()
    // Input that is shorter or uses other separators is returned trimmed but otherwise unchanged.
    return if (value.length >= 10 && value[4] == '-' && value[7] == '-') {
        value.take(10)
    } else {
        value
    }
}

/**
 * Whitespace-only values count as empty, and the value returned is trimmed.
 */
fun firstNonBlank(primary: String?, secondary: String?, fallback: String): String {
    val p = primary?.trim()
    if (!p.isNullOrEmpty()) return p
    val s = secondary?.trim()
    if (!s.isNullOrEmpty()) return s
    return fallback
}

internal fun AppTaskCashLedgerItemDto.fromCashChange(): AccountDetailsFlowItem = AccountDetailsFlowItem(
    id = id.toString(),
    title = firstNonBlank(bizTypeDesc, remark, "现金变动"),
    date = normalizeDate(occurredTime),
    amountText = formatSignedAmount(changeAmount)
)

internal fun AppTaskCoinLedgerItemDto.fromCoinChange(): AccountDetailsFlowItem = AccountDetailsFlowItem(
    id = id.toString(),
    title = firstNonBlank(bizTypeDesc, remark, "金币变动"),
    date = normalizeDate(occurredTime),
    amountText = formatSignedLong(changeCoin)
)
