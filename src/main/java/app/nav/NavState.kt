package app.nav

/**
 * 导航上下文状态
 *
 * 作用：
 * - 记录触发导航的来源与目标 ID；
 * - 由 NavDispatcher.navigate 读取来源与目标，执行对应操作后重置。
 */
object NavState {

    /**
     * 导航重置
     * 
     * 功能：重置导航上下文状态，来源恢复为 Membership，清除目标 ID
     */
    fun reset() {
        source = NavSource.Membership
        targetId = null
    }
    
    /**
     * 导航更新
     * 
     * 功能：更新导航来源和目标 ID
     * @param source 导航来源，记录用户从哪个页面进入
     * @param targetId 目标 ID，去除首尾空白后如果为 null 或空字符串则设为 null
     */
    fun update(source: NavSource, targetId: String? = null) {
        this.source = source
        // Null, empty and whitespace-only IDs all become null, so readers need only a null check.
        // For example, "  42 " is stored as "42".
        this.targetId = targetId.orEmpty().trim().ifBlank { null }
    }

    /**
     * 解析目标 ID 为 Long
     * 
     * 功能：根据导航来源解析目标 ID 为 Long 类型
     * @return 解析后的 Long 类型 ID，如果无法解析或来源不支持解析（如 Membership、Other）则返回 null
     */
    fun parseTargetId(): Long? = when (source) {
        // Only these sources yield a Long. Non-numeric text such as "abc", or a value outside Long
        // range, gives null instead of throwing.
        NavSource.Reader,
        NavSource.Detail,
        NavSource.Catalog,
        NavSource.Work -> targetId?.trim()?.toLongOrNull()
        NavSource.Membership,
        NavSource.Other -> null
    }

    @Volatile
    var source: NavSource = NavSource.Membership

    @Volatile
    var targetId: String? = null
}
