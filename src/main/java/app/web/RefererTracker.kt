package app.web

/**
 * State handed from the page that opens the web view to WebPage. PaymentHandler calls [prepare]
 * before an H5 payment page: the page then loads with the payment Referer ([track], read once via
 * [referer] and [clear]), a browser-like user agent, third-party cookies and hand-off of
 * weixin:// / alipays:// links to their apps ([isEnabled]). WebPage calls [reset] when it closes.
 */
object RefererTracker {
    @Volatile
    private var enabled = false

    @Volatile
    private var referer: String? = null

    @Volatile
    private var content: String? = null

    @Volatile
    private var baseUrl: String? = null

    fun prepare() {
        enabled = true
    }

    fun track(referer: String) {
        this.referer = referer
    }

    fun referer(): String? = referer

    fun clear() {
        referer = null
    }

    fun isEnabled(): Boolean = enabled

    /** HTML shown when the web view is opened without a URL, and its base URL. */
    fun pendingContent(): Pair<String?, String?> = content to baseUrl

    fun reset() {
        enabled = false
        referer = null
        content = null
        baseUrl = null
    }
}
