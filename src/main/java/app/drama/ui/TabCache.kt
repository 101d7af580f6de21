package app.drama.ui

/**
 * Both fields are volatile but set separately: caching tabs does not mark them loaded.
 */
object TabCache {
    @Volatile
    private var tabs: List<XianyuTab>? = null
    @Volatile
    private var loaded = false

    fun getCachedTabs(): List<XianyuTab>? = tabs
    fun isLoaded(): Boolean = loaded
    fun cache(tabList: List<XianyuTab>) {
        tabs = tabList
    }
    fun markLoaded() {
        loaded = true
    }
    fun clear() {
        tabs = null
        loaded = false
    }
}
