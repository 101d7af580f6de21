/*
 * Keeps in-memory order state: acceptOrder rejects a blank number and any repeat of the last
 * accepted number within 3 seconds, pendingOrderNo normalizes assigned values, and reset clears
 * all three fields.
 */
package app.nav

object OrderGuard {

    /**
     * 重置订单守护状态
     * 
     * 功能：清空待处理订单号、上次订单号和时间戳，恢复初始状态
     */
    fun reset() {
        pendingOrderNo = null
        lastOrderNo = null
        lastTimeMillis = 0L
    }
    
    /**
     * 待处理的订单号（去除首尾空白，空串记为 null）
     */
    @Volatile
    var pendingOrderNo: String? = null
        set(value) {
            // Whitespace-only input such as "  " is stored as null.
            field = value?.trim()?.ifEmpty { null }
        }

    /**
     * 去重窗口内的最近订单号
     */
    @Volatile
    var lastOrderNo: String? = null

    /**
     * 最近一次订单处理的毫秒时间戳
     */
    @Volatile
    var lastTimeMillis: Long = 0L

    /**
     * 订单接受和去重
     * 
     * 功能：接受订单号并判断是否重复，防止同一订单在 3 秒内重复处理
     * @param orderNo 订单号，如果为空则返回 false
     * @return true 表示订单可以处理（不重复），false 表示订单重复应忽略
     */
    fun acceptOrder(orderNo: String): Boolean {
        // A blank order number is rejected without touching the window.
        val normalized = orderNo.trim().ifEmpty { null } ?: return false
        synchronized(this) {
            val now = System.currentTimeMillis()
            // Example: "A1" accepted at t=1000 is rejected at 3999 (2999 ms) but accepted at 4000.
            // A rejected repeat leaves the timestamp unchanged, so the window counts from the last
            // accepted order.
            if (normalized == lastOrderNo && now - lastTimeMillis < 3_000L) {
                return false
            }
            lastOrderNo = normalized
            lastTimeMillis = now
        }
        return true
    }
}
