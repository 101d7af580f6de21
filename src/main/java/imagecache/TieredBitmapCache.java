/*
 * Two-level CacheStore. get asks the primary cache first and the secondary only on a miss. put
 * writes only to the primary, and trimMemory forwards the level to both levels.
 */
package imagecache;

import util.CacheKeys;

public final class TieredBitmapCache implements CacheStore {
    public TieredBitmapCache(BitmapCache primary, SizedBitmapCache secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }

    public void trimMemory(int level) {
        primary.trimMemory(level);
        secondary.trimMemory(level);
    }

    public CacheValue get(CacheKey key) {
        CacheValue value = primary.get(key);
        return value == null ? secondary.get(key) : value;
    }

    public void put(CacheKey key, CacheValue value) {
        // The stored key is rebuilt from the key's string and CacheKeys.copyOf of its items, and
        // the map also passes through CacheKeys.copyOf. Only the bitmap is passed as given.
        primary.put(key.copy(key.getKey(), CacheKeys.copyOf(key.getItems())), value.getBitmap(), CacheKeys.copyOf(value.getMap()));
    }

    public final BitmapCache primary;
    public final SizedBitmapCache secondary;
}
