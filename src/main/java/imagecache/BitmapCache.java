/*
 * Interface for a first-level bitmap cache whose put measures the bitmap itself.
 */
package imagecache;

import android.graphics.Bitmap;

import java.util.Map;

public interface BitmapCache {
    CacheStore.CacheValue get(CacheStore.CacheKey key);

    void put(CacheStore.CacheKey key, Bitmap bitmap, Map map);

    void trimMemory(int level);
}
