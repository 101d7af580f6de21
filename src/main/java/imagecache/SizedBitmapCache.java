package imagecache;

import android.graphics.Bitmap;

import java.util.Map;

/**
 * Interface for a cache that receives an entry's size from its caller instead of measuring the
 * bitmap itself.
 */
public interface SizedBitmapCache {
    CacheStore.CacheValue get(CacheStore.CacheKey key);

    void put(CacheStore.CacheKey key, Bitmap bitmap, Map map, int size);

    void trimMemory(int level);
}
