/*
 * The four states of a banner load, set by BannerScheduleViewModel.
 */
package app.ads

sealed class FeedLoadState {
    data object Idle : FeedLoadState()
    data object Loading : FeedLoadState()
    data object Ready : FeedLoadState()
    data object Failed : FeedLoadState()
}
