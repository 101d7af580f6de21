/*
 * Robolectric tests for MemoryBitmapCache, a size-bounded least-recently-used bitmap cache that
 * hands evicted and oversized entries to a downstream SizedBitmapCache, and for TieredBitmapCache,
 * which is expected to find entries in its secondary when the memory tier misses. Downstream
 * records each key pushed to it and serves entries back from a map, so the tests see both what was
 * evicted and what a fallback read returns. Capacities are whole multiples of one 10×10 ARGB_8888
 * bitmap as measured by BitmapSizes.sizeOf.
 */
package imagecache

import android.app.Application
import android.graphics.Bitmap
import imagecache.CacheStore.CacheKey
import imagecache.CacheStore.CacheValue
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import util.BitmapSizes

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MemoryBitmapCacheTest {

    /** Records what the memory cache pushes downstream. */
    private class Downstream : SizedBitmapCache {
        /**
         * Keys in the order put was called, repeats kept, so eviction order can be asserted.
         */
        val keys = mutableListOf<String>()
        val entries = mutableMapOf<CacheKey, CacheValue>()
        override fun get(key: CacheKey): CacheValue? = entries[key]
        /**
         * The size argument is ignored; a null map is stored as empty extras.
         */
        override fun put(key: CacheKey, bitmap: Bitmap, map: MutableMap<Any?, Any?>?, size: Int) {
            keys += key.key
            @Suppress("UNCHECKED_CAST")
            entries[key] = CacheValue(bitmap, (map ?: emptyMap<String, Any>()) as Map<String, Any>)
        }
        override fun trimMemory(level: Int) {}
    }

    private fun bitmap() = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)

    @Test
    fun leastRecentlyUsedEntriesAreEvictedDownstream() {
        // Byte size of one entry; the cache below holds exactly three.
        val size = BitmapSizes.sizeOf(bitmap())
        val downstream = Downstream()
        val cache = MemoryBitmapCache(size * 3, downstream)
        listOf("a", "b", "c").forEach { cache.put(CacheKey(it), bitmap(), emptyMap<String, Any>()) }
        // Reading "a" makes "b" the least recently used.
        assertNotNull(cache.get(CacheKey("a")))

        // A fourth entry overflows the cache, so b, the least recently used, is the only key
        // pushed downstream.
        cache.put(CacheKey("d"), bitmap(), emptyMap<String, Any>())
        assertEquals(listOf("b"), downstream.keys)
        assertNull(cache.get(CacheKey("b")))
        // Still three entries: a, c and d.
        assertEquals(size * 3, cache.size)

        // Level 15 halves the cache (3 entries -> 1), level 40 empties it; all go downstream.
        cache.trimMemory(15)
        assertEquals(size, cache.size)
        cache.trimMemory(40)
        assertEquals(0, cache.size)
        // Compared as a set, so trim order is left open; b came from eviction, a, c and d from the
        // two trims.
        assertEquals(setOf("a", "b", "c", "d"), downstream.keys.toSet())
    }

    @Test
    fun aBitmapLargerThanTheCacheGoesStraightDownstream() {
        val downstream = Downstream()
        // Capacity one byte below a single bitmap, so not even one entry fits.
        val cache = MemoryBitmapCache(BitmapSizes.sizeOf(bitmap()) - 1, downstream)
        val big = bitmap()
        cache.put(CacheKey("big"), big, emptyMap<String, Any>())
        assertEquals(0, cache.size)
        // assertSame shows the very bitmap object reached downstream.
        assertSame(big, downstream.get(CacheKey("big"))?.bitmap)
    }

    @Test
    fun tieredCacheFallsBackToTheSecondaryAndStoresReadOnlyCopies() {
        val secondary = Downstream()
        // One Downstream serves as both the memory tier's eviction target and the secondary.
        val tiered = TieredBitmapCache(MemoryBitmapCache(1 shl 20, secondary), secondary)
        val weak = bitmap()
        // Stored only in the secondary, so the read below can find it only through the fallback.
        secondary.put(CacheKey("old"), weak, null, 0)
        assertSame(weak, tiered.get(CacheKey("old"))?.bitmap)

        val extras = mutableMapOf<String, String>("w" to "10", "h" to "10")
        val bmp = bitmap()
        tiered.put(CacheKey("k", extras), CacheValue(bmp))
        // The stored key copied the extras, so changing the caller's map does not break the lookup.
        extras["w"] = "20"
        // A new key built from equal extras is expected to find the entry, so lookup goes by key
        // text and extras values.
        assertSame(bmp, tiered.get(CacheKey("k", mapOf("w" to "10", "h" to "10")))?.bitmap)
    }
}
