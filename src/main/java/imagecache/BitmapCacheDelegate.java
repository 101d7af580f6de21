/*
 * Adapts a SizedBitmapCache to the BitmapCache interface by measuring each bitmap with BitmapSizes
 * before forwarding it.
 */
package imagecache;

import android.graphics.Bitmap;

import java.util.Map;

import util.BitmapSizes;

public final class BitmapCacheDelegate implements BitmapCache {
    public BitmapCacheDelegate(SizedBitmapCache delegate) {
        this.delegate = delegate;
    }

    /**
     * Keeps nothing itself, so every lookup misses.
     */
    public CacheStore.CacheValue get(CacheStore.CacheKey key) {
        return null;
    }

    public void put(CacheStore.CacheKey key, Bitmap bitmap, Map map) {
        delegate.put(key, bitmap, map, BitmapSizes.sizeOf(bitmap));
    }

    /**
     * Has no effect. Trimming the delegate is left to whoever holds it.
     */
    public void trimMemory(int level) {
    }

    public final SizedBitmapCache delegate;
}
