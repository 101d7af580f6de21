/*
 * Memory-limited first tier of the bitmap cache. put measures each bitmap and stores it in an
 * LruEntryCache when it fits within maxSize. Entries that leave the LRU, and bitmaps too large to
 * fit, are passed to the SizedBitmapCache given as next.
 */
package imagecache;

import android.graphics.Bitmap;

import java.util.Map;

import util.BitmapSizes;

public final class MemoryBitmapCache implements BitmapCache {
    public MemoryBitmapCache(int maxSize, SizedBitmapCache next) {
        this.next = next;
        cache = new LruEntryCache(maxSize, this);
    }

    /**
     * Levels of 40 and above empty the cache. Levels from 10 through 19 cut it to half its current
     * size, so a size of 800 trims to 400. Other levels change nothing.
     */
    public void trimMemory(int level) {
        if (level >= 40) {
            // evictAll removes every entry, so each one is forwarded downstream through
            // LruEntryCache.
            clearAll();
        } else if (10 <= level && level < 20) {
            cache.trimToSize(getSize() / 2);
        }
    }

    public int getMaxSize() {
        return cache.maxSize();
    }

    public int getSize() {
        return cache.size();
    }

    public CacheStore.CacheValue get(CacheStore.CacheKey key) {
        CachedBitmap cached = (CachedBitmap)cache.get(key);
        // Returns a new CacheValue holding the stored bitmap and map. A miss returns null.
        return cached == null ? null : new CacheStore.CacheValue(cached.getBitmap(), cached.getMap());
    }

    public void put(CacheStore.CacheKey key, Bitmap bitmap, Map map) {
        int size = BitmapSizes.sizeOf(bitmap);

        // The check uses maxSize, not the space left. A bitmap that fits evicts older entries as
        // needed.
        if (size <= getMaxSize()) {
            cache.put(key, new CachedBitmap(bitmap, map, size));
        } else {
            // Removing any older entry under this key forwards that entry downstream before the
            // oversized bitmap is put there directly.
            cache.remove(key);
            next.put(key, bitmap, map, size);
        }

    }

    /**
     * Static accessor that LruEntryCache uses to reach the downstream cache from its removal
     * callback.
     */
    public final static SizedBitmapCache getDownstream(MemoryBitmapCache owner) {
        return owner.next;
    }

    public void clearAll() {
        cache.evictAll();
    }

    public final SizedBitmapCache next;
    public final LruEntryCache cache;
    /**
     * Immutable entry that stores the measured size with the bitmap, so later sizing never
     * re-measures it.
     */
    public static final class CachedBitmap {
        public CachedBitmap(Bitmap bitmap, Map map, int size) {
            this.bitmap = bitmap;
            this.map = map;
            this.size = size;
        }

        public final Bitmap getBitmap() {
            return bitmap;
        }

        public final Map getMap() {
            return map;
        }

        public final int getSize() {
            return size;
        }

        public final Bitmap bitmap;
        public final Map map;
        public final int size;
    }
}
