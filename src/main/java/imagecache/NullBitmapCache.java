package imagecache;

import android.graphics.Bitmap;

import java.util.Map;

/**
 * Sized cache that holds nothing: get always misses, and put and trimMemory discard their input.
 */
public final class NullBitmapCache implements SizedBitmapCache {
    public CacheStore.CacheValue get(CacheStore.CacheKey key) {
        return null;
    }

    public void put(CacheStore.CacheKey key, Bitmap bitmap, Map map, int size) {
    }

    public void trimMemory(int level) {
    }
}
