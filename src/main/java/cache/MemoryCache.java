/*
 * Adds nothing to LruCache except a public constructor that takes the capacity; eviction and
 * sizing come from the base class.
 */
package cache;

import android.util.LruCache;

/**
 * An in-memory cache that drops the least recently used entries once the summed sizeOf of its
 * entries passes maxSize (one entry each unless sizeOf is overridden).
 */
public class MemoryCache<K, V> extends LruCache<K, V> {

    public MemoryCache(int maxSize) {
        super(maxSize);
    }
}
