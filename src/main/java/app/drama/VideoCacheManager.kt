/*
 * Lazily builds one process-wide disk cache for drama videos (a `SimpleCache` under the app cache
 * directory, evicting least-recently-used entries past 512 MiB), and hands out one shared
 * `CacheDataSource.Factory` that reads through HTTP and writes what it fetches into that cache.
 * Registered `CacheWriter`s can be cancelled together by `cancelAll`. `cancelAll` raises a
 * cancelling flag that the main-looper handler clears later. `awaitIdle` blocks until that flag
 * clears. The length and ratio queries read the same cache and return fallback values until
 * `getDataSourceFactory` has run.
 */
package app.drama

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.cache.CacheDataSink
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.CacheWriter
import androidx.media3.datasource.cache.ContentMetadata
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import java.io.File
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

object VideoCacheManager {
    private var cache: SimpleCache? = null
    private var dataSourceFactory: CacheDataSource.Factory? = null
    /**
     * Guarded by its own monitor, not by `lock`. `cancelAll` works on a copy, so writers added or
     * removed meanwhile do not disturb it.
     */
    private val writers = ArrayList<CacheWriter>()
    // cancelAll 后置为 true，延时后复位
    @Volatile private var cancelling = false
    private val lock = ReentrantLock()
    private val idleCondition = lock.newCondition()
    /**
     * The reset runs on the main thread, so `awaitIdle` must not be called there while cancelling:
     * the flag could never clear and the loop would not end.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val cancelRunnable = Runnable { resetCancelling() }

    fun isCancelling() = cancelling

    /**
     * This parsed-and-reserialized Uri string is the cache key used by every lookup below.
     */
    private fun normalizeUrl(url: String) = Uri.parse(url).toString()

    fun addWriter(writer: CacheWriter) {
        synchronized(writers) { writers.add(writer) }
    }
    fun removeWriter(writer: CacheWriter) {
        synchronized(writers) { writers.remove(writer) }
    }
    /**
     * Does something only while cancelling. It replaces the pending reset with one 600 ms from
     * now. For example, `cancelAll` at 0 ms and `scheduleReset` at 1000 ms clear the flag at 1600
     * ms instead of 4000 ms.
     */
    fun scheduleReset() {
        if (!cancelling) return
        handler.removeCallbacks(cancelRunnable)
        handler.postDelayed(cancelRunnable, 600)
    }
    /**
     * Waits in 500 ms slices and rechecks the volatile flag each time, so a missed signal delays
     * the return by at most 500 ms.
     */
    fun awaitIdle() {
        if (!cancelling) return
        lock.withLock {
            while (cancelling) {
                idleCondition.await(500, TimeUnit.MILLISECONDS)
            }
        }
    }

    private fun resetCancelling() {
        cancelling = false
        lock.withLock { idleCondition.signalAll() }
    }

    /**
     * Double-checked lazy init: the second check inside `synchronized` ensures only one
     * `SimpleCache` is opened on the "drama-video" folder. Only the application context is kept.
     */
    fun getDataSourceFactory(context: Context): CacheDataSource.Factory {
        dataSourceFactory?.let { return it }
        synchronized(this) {
            dataSourceFactory?.let { return it }
            val appContext = context.applicationContext
            val simpleCache = SimpleCache(
                File(appContext.cacheDir, "drama-video"),
                LeastRecentlyUsedCacheEvictor(512L * 1024L * 1024L),
                StandaloneDatabaseProvider(appContext)
            )
            cache = simpleCache
            val upstream = DefaultHttpDataSource.Factory()
                .setAllowCrossProtocolRedirects(true)
                .setConnectTimeoutMs(8_000)
                .setReadTimeoutMs(12_000)
            return CacheDataSource.Factory()
                .setCache(simpleCache)
                .setUpstreamDataSourceFactory(upstream)
                .setCacheWriteDataSinkFactory(
                    CacheDataSink.Factory().setCache(simpleCache)
                )
                .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)
                .also { dataSourceFactory = it }
        }
    }

    /** 标记取消并停止所有缓存写入 */
    fun cancelAll() {
        cancelling = true
        // Writers are cancelled outside the monitor, and each `cancel` is wrapped in
        // `runCatching`, so one failure does not stop the rest.
        val toCancel: List<CacheWriter> = synchronized(writers) { writers.toList() }
        toCancel.forEach {
            runCatching { it.cancel() }
        }
        handler.removeCallbacks(cancelRunnable)
        // Clears the flag after 4000 ms, unless `scheduleReset` reposts it sooner.
        handler.postDelayed(cancelRunnable, 4000)
    }

    /**
     * Returns the contiguous cached length starting at `pos`, capped by `length`. Returns 0 before
     * the cache exists or for a blank URL.
     */
    fun getCachedLength(url: String, pos: Long, length: Long): Long {
        val c = cache ?: return 0L
        if (url.isBlank()) return 0L
        return c.getCachedLength(normalizeUrl(url), pos, length)
    }

    /**
     * Returns -1 when the cache is not built, the URL is blank, or no content length has been
     * stored for that key.
     */
    fun getContentLength(url: String): Long {
        val c = cache ?: return -1L
        if (url.isBlank()) return -1L
        val metadata = c.getContentMetadata(normalizeUrl(url))
        return ContentMetadata.getContentLength(metadata)
    }

    /** 已缓存比例 0~1；未知总长时返回 0 */
    fun getCachedRatio(url: String): Float {
        val len = getContentLength(url)
        if (len <= 0L) return 0f
        val c = cache ?: return 0f
        // Counts every cached byte in the range, gaps included. For example, len 1000 with 250
        // cached bytes gives 0.25.
        val cached = c.getCachedBytes(normalizeUrl(url), 0L, len).toFloat()
        return (cached / len.toFloat()).coerceIn(0f, 1f)
    }

}
