package app.network

/**
 * The app's fixed client status, sent as the first common headers; [RequestHeaders.baseHeaders]
 * puts its own keys over these.
 */
object StatusInfo {
    fun info(): Map<String, String> = mapOf(
        "clientType" to "0",
        "bundleVersion" to "1.0.1",
    )
}
