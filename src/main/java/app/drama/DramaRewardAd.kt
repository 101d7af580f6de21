/*
 * Holds a reward ad request id with a minimum watch time in seconds.
 */
package app.drama

data class DramaRewardAd(val requestId: String, val minWatchSeconds: Int)
