/*
 * Formats amount strings for display, either as whole yuan from fen or as a plain decimal, and
 * returns a non-null string in every case.
 */
package goods

/**
 * 商品金额的展示格式化。
 */
object PriceFormatter {
    /**
     * 把以“分”为单位的金额换算成整元，不足一元的部分直接舍去；无法解析时返回 "0"。
     */
    fun toWholeYuan(fenAmount: String?): String {
        // Integer division truncates, so "1999" gives "19". A string with a decimal point, such as
        // "19.99", fails toLongOrNull and gives "0".
        return fenAmount
            ?.trim()
            ?.toLongOrNull()
            ?.div(100)
            ?.toString()
            ?: "0"
    }

    /**
     * 保留金额原有的小数，比如 9.9；为空时返回 "0"，无法解析时原样返回。
     */
    fun toPlainAmount(fenAmount: String?): String {
        val plain = fenAmount?.trim().orEmpty()
        if (plain.isEmpty()) return "0"
        // stripTrailingZeros 去掉末尾的 0
        val v = plain.toBigDecimalOrNull() ?: return plain
        val stripped = v.stripTrailingZeros()
        // scale<=0 表示整数如 3000.00 → 3000
        return if (stripped.scale() <= 0) stripped.toBigInteger().toString() else stripped.toPlainString()
    }
}
