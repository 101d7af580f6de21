/*
 * Process-wide holder for one WelfareCenterData; @Volatile makes a write from any thread visible
 * to later reads.
 */
package app.welfare

/**
 * 静态缓存。
 */
object SharedDataHolder {
    @JvmField
    @Volatile
    var cachedData: WelfareCenterData? = null

    fun clear() {
        cachedData = null
    }

    fun getData(): WelfareCenterData? = cachedData

    fun setData(data: WelfareCenterData) {
        cachedData = data
    }
}
