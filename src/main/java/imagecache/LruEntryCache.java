/*
 * LruCache subclass that weighs each entry by its stored size and passes every removed entry to
 * its owner's downstream cache.
 */
package imagecache;

import androidx.collection.LruCache;

public final class LruEntryCache extends LruCache {
    public LruEntryCache(int maxSize, MemoryBitmapCache owner) {
        super(maxSize);
        this.owner = owner;
    }

    /**
     * LruCache calls entryRemoved on eviction, on explicit remove and when put replaces a key, and
     * this method ignores the evicted flag. So in all three cases the old bitmap, map and size go
     * to the downstream cache.
     */
    public void onEntryRemoved(boolean evicted, CacheStore.CacheKey key, MemoryBitmapCache.CachedBitmap oldValue, MemoryBitmapCache.CachedBitmap newValue) {
        MemoryBitmapCache.getDownstream(owner).put(key, oldValue.getBitmap(), oldValue.getMap(), oldValue.getSize());
    }

    /**
     * Using the size stored in the entry makes maxSize and size share the units of
     * BitmapSizes.sizeOf.
     */
    public int sizeOfEntry(CacheStore.CacheKey key, MemoryBitmapCache.CachedBitmap value) {
        return value.getSize();
    }

    /**
     * Bridges the untyped LruCache callbacks to the typed methods above.
     */
    @Override
    public void entryRemoved(boolean evicted, Object key, Object oldValue, Object newValue) {
        onEntryRemoved(evicted, (CacheStore.CacheKey) key, (MemoryBitmapCache.CachedBitmap) oldValue, (MemoryBitmapCache.CachedBitmap) newValue);
    }

    @Override
    public int sizeOf(Object key, Object value) {
        return sizeOfEntry((CacheStore.CacheKey) key, (MemoryBitmapCache.CachedBitmap) value);
    }

    public final MemoryBitmapCache owner;
}
