/*
 * Stores values by key without any size limit, each wrapped by getReference, so only the garbage
 * collector makes values disappear. get, containsKey and size treat a missing, enqueued or cleared
 * reference as absent, and get and size remove such entries lazily.
 */
package shz.cache;

import static java.util.Objects.isNull;
import static java.util.Objects.nonNull;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Map缓存的实现,默认使用软引用
 * <p>
 * 不限制容量,由GC回收
 */
@SuppressWarnings("unused")
public final class MapCache<K, V> extends LocalCache<K, V> {
    //cache
    private final ConcurrentHashMap<K, Reference<V>> cache;

    public MapCache(int capacity, RefType refType, ReferenceQueue<? super V> queue) {
        super(refType, queue);
        // Capacity only sizes the map; nothing evicts by count.
        this.cache = new ConcurrentHashMap<>(capacity);
    }

    public MapCache(int capacity, RefType refType) {
        this(capacity, refType, null);
    }

    public MapCache(int capacity) {
        this(capacity, RefType.SOFT);
    }

    @Override
    public V get(K key) {
        final Reference<V> ref = cache.get(key);
        if (isNull(ref) || ref.isEnqueued() || isNull(ref.get())) {
            // The two-argument remove drops the entry only while it still maps to this dead
            // reference, so a value put under the same key in the meantime survives.
            cache.remove(key, ref);
            return null;
        }
        return ref.get();
    }

    @Override
    public void put(K key, V val) {
        // Overwrites any previous reference for the key without clearing it.
        cache.put(key, getReference(val));
    }

    @Override
    public boolean containsKey(K key) {
        final Reference<V> ref = cache.get(key);
        return nonNull(ref) && !ref.isEnqueued() && nonNull(ref.get());
    }

    @Override
    public int size() {
        int size = 0;
        for (Map.Entry<K, Reference<V>> kv : cache.entrySet()) {
            final Reference<V> ref = kv.getValue();
            if (isNull(ref) || ref.isEnqueued() || isNull(ref.get())) {
                // Same conditional remove as in get, so only the dead reference seen here is
                // dropped.
                cache.remove(kv.getKey(), ref);
            } else size++;
        }
        return size;
    }

    @Override
    public void delete(K key) {
        final Reference<V> ref = cache.get(key);
        // The reference is cleared before the mapping is removed.
        if (nonNull(ref)) ref.clear();
        cache.remove(key);
    }

    @Override
    public void clear() {
        cache.forEach((key, ref) -> {
            if (nonNull(ref)) ref.clear();
        });
        cache.clear();
    }
}
