package app.drama.ui

import android.content.Context
import app.login.OneClickPrefetch
import app.store.PrefsStore

/**
 * Starts the one-click prefetch unless a previous prefetch already succeeded.
 */
internal suspend fun prefetchOneClick(context: Context) {
    val prefs = PrefsStore.getOrCreate(context)
    // A missing flag reads as false, so the prefetch runs until success is recorded.
    if (prefs.getBoolean("yidun_one_click_prefetch_ok", false)) return
    OneClickPrefetch.awaitPrefetch(context)
}
