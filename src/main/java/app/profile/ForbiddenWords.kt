/*
 * Holds reserved names and a wider word list and reports whether text contains any of them; the
 * sensitive list includes every reserved name.
 */
package app.profile

/**
 * 禁词库
 * 包含：色情、赌博、官方保留词（管理员、官方等）
 */
object ForbiddenWords {

    /** 官方保留词 */
    val reservedNames = listOf("管理员", "官方", "系统", "客服")

    /** 禁词列表（色情、赌博、官方保留词等） */
    val sensitiveWords = reservedNames + listOf("色情", "赌博")

    /**
     * 检测文本是否包含禁词（不区分大小写）
     */
    fun containsSensitiveWord(text: String): Boolean {
        val trimmed = text.trim()
        if (trimmed.isEmpty()) return false
        // This is a substring match, so "超级管理员" is caught by "管理员"; blank input returns false.
        return sensitiveWords.any { trimmed.contains(it, ignoreCase = true) }
    }

    /**
     * 检测文本是否包含官方保留词（不区分大小写）
     */
    fun containsReservedName(text: String): Boolean {
        val trimmed = text.trim()
        if (trimmed.isEmpty()) return false
        return reservedNames.any { trimmed.contains(it, ignoreCase = true) }
    }
}
