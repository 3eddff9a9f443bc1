/*
 * Base for in-process caches that wrap values in weak or soft references, registered with an
 * optional reference queue, plus a shared static concurrent map for holding cache instances by
 * string key.
 */
package shz.cache;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * 本地缓存
 */
@SuppressWarnings("unused")
public abstract class LocalCache<K, V> implements Cache<K, V> {
    /**
     * 引用类型
     */
    private final RefType refType;
    /**
     * 引用队列
     */
    protected ReferenceQueue<? super V> queue;

    protected LocalCache(RefType refType, ReferenceQueue<? super V> queue) {
        this.refType = refType;
        this.queue = queue;
    }

    /**
     * 获取对象的引用
     */
    protected final Reference<V> getReference(V val) {
        // Any refType other than WEAK, including null, yields a SoftReference; with a null queue
        // the reference is never enqueued.
        return refType == RefType.WEAK
                ? new WeakReference<>(val, queue)
                : new SoftReference<>(val, queue);
    }

    /**
     * 全局缓存实例
     */
    @SuppressWarnings("all")
    public static final ConcurrentMap<String, LocalCache<?, ?>> CACHE = new ConcurrentHashMap<>();
}
