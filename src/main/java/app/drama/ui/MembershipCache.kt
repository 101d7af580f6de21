/*
 * Keeps the last loaded tier list and tips text in @Volatile fields; each update replaces the
 * whole value, so readers on other threads see the newest one.
 */
package app.drama.ui

/**
 * 会员档位的内存缓存：最近一次加载的档位列表与充值说明（温馨提示），再次进入会员页时直接渲染。
 * 列表为 null 表示尚未加载过；空列表也算已加载。
 */
internal object MembershipCache {
    val instance: MembershipCache get() = this

    @Volatile
    private var items: List<MembershipTier>? = null

    @Volatile
    private var tips: String? = null

    fun get(): List<MembershipTier>? = items

    fun getTips(): String? = tips

    fun updateItems(items: List<MembershipTier>) {
        this.items = items
    }

    fun updateTitle(title: String?) {
        tips = title
    }
}
