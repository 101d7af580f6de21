/*
 * Pairs one episode id with a reward ad request id and a minimum watch time in seconds.
 */
package app.drama

data class DramaRewardBlock(
    val episodeId: String,
    val requestId: String,
    val minWatchSeconds: Int,
)
