package util

import java.util.Collections

object CacheKeys {

    /**
     * A read-only copy of the map, so later changes to the caller's map do not reach the cache.
     */
    @JvmStatic
    fun <K, V> copyOf(map: Map<K, V>): Map<K, V> = when (map.size) {
        0 -> emptyMap()
        1 -> map.entries.first().let { (key, value) -> Collections.singletonMap(key, value) }
        else -> Collections.unmodifiableMap(LinkedHashMap(map))
    }
}
