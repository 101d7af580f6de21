/*
 * Adds two helpers on SystemMessage: one checks whether a jump is configured, and the other yields
 * a read copy.
 */
package app.message

/**
 * 跳转类型或跳转目标去除首尾空白后任一非空时返回 true。
 */
val SystemMessage.hasJumpAction: Boolean
    get() = !jumpType?.trim().isNullOrEmpty() || !jumpTarget?.trim().isNullOrEmpty()

/**
 * 已读消息直接返回自身，否则返回一份标记为已读的副本。
 */
fun SystemMessage.markAsRead(): SystemMessage {
    // Returning the same instance skips a needless copy when the message is already read.
    if (read) {
        return this
    }
    return copy(read = true)
}
