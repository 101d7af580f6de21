package imagecache

import android.graphics.Bitmap

/**
 * The in-memory image cache as TieredBitmapCache presents it: a lookup by key, a put and a trim on
 * memory pressure.
 */
interface CacheStore {

    fun get(key: CacheKey): CacheValue?

    fun put(key: CacheKey, value: CacheValue)

    fun trimMemory(level: Int)

    /** The cache key: the key string and its extra items; equal keys find the same entry. */
    data class CacheKey(
        val key: String,
        val items: Map<String, String> = emptyMap(),
    )

    /** A cached bitmap with the extras stored beside it. */
    class CacheValue(
        val bitmap: Bitmap,
        val map: Map<String, Any> = emptyMap(),
    )
}
