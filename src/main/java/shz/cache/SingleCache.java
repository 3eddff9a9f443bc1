/*
 * Caches one lazily created value behind a weak or soft reference, calling the supplier again once
 * the referent has been collected, cleared or enqueued.
 */
package shz.cache;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.util.function.Supplier;

/**
 * 单个引用的缓存
 */
@SuppressWarnings("unused")
public final class SingleCache<E> extends LocalCache<Void, E> {
    /**
     * 引用创建
     */
    private final Supplier<Reference<E>> supplier;
    /**
     * 当前唯一引用
     */
    private Reference<E> ref;

    public SingleCache(RefType refType, Supplier<E> supplier, ReferenceQueue<? super E> queue) {
        super(refType, queue);
        // Wrapped so each call builds a fresh reference of the configured type around a newly
        // supplied value.
        this.supplier = () -> getReference(supplier.get());
    }

    public SingleCache(RefType refType, Supplier<E> supplier) {
        this(refType, supplier, null);
    }

    public SingleCache(Supplier<E> supplier) {
        this(RefType.SOFT, supplier, null);
    }

    public E get() {
        //引用不存在或已入队时重新创建
        if (ref == null || ref.isEnqueued() || ref.get() == null)
            ref = supplier.get();
        return ref.get();
    }

    /**
     * get returns null when the supplier yields null, so this variant throws instead.
     */
    public E getNonNull() {
        final E value;
        if ((value = this.get()) == null) throw new NullPointerException();
        return value;
    }

    @Override
    public void clear() {
        // Clearing drops only the referent, so the next get rebuilds it.
        if (ref == null)
            return;
        ref.clear();
    }
}
