package app.drama.ui

import app.home.HomeTab

/**
 * Process-wide holder for home tabs. Both flags are volatile, but cache and markLoaded are
 * separate calls. clear resets both flags.
 */
object TabCache {
    @Volatile
    private var tabs: List<HomeTab>? = null
    @Volatile
    private var loaded = false

    fun getCachedTabs(): List<HomeTab>? = tabs
    fun isLoaded(): Boolean = loaded
    fun cache(tabList: List<HomeTab>) {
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
