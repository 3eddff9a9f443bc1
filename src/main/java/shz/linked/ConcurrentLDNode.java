/*
 * A doubly linked node whose links are volatile and updated by compare-and-swap on field offsets
 * that are looked up once through Unsafe. addNext and addPrev set the new node's own links before
 * publishing it with a CAS on this node, and they retry if another thread changed that link in the
 * meantime. They then repair the neighbour's back link with a plain write. poll unlinks this node
 * by swinging a neighbour's link past it.
 */
package shz.linked;

import shz.UnsafeHelp;

/**
 * {@link DNode}的泛型实现
 * <p>无锁存在并发问题：<i>风险点</i>
 * <p>以{@code prev},{@code next}及{@code val}的三值一致性以及关联性维护为考虑前提
 *
 * @see ConcurrentJDNode
 */
@SuppressWarnings({"unchecked", "unused"})
public class ConcurrentLDNode<E> implements DNode {

    public volatile E val;
    // The links are volatile, so a link written by one thread is visible to readers on another;
    // casNext and casPrev operate on these two fields.
    protected volatile ConcurrentLDNode<E> next, prev;

    protected ConcurrentLDNode(E e) {
        val = e;
    }

    /**
     * @param e 存储对象
     * @return {@link #ConcurrentLDNode(Object)}
     */
    public static <E> ConcurrentLDNode<E> of(E e) {
        return new ConcurrentLDNode<>(e);
    }

    // The offsets are resolved once in the static initializer, and a missing field becomes an
    // Error that fails class loading.
    private static final long nextOffset, prevOffset;

    static {
        try {
            Class<?> k = ConcurrentLDNode.class;
            nextOffset = UnsafeHelp.getUnsafe().objectFieldOffset
                    (k.getDeclaredField("next")
                    );
            prevOffset = UnsafeHelp.getUnsafe().objectFieldOffset
                    (k.getDeclaredField("prev")
                    );
        } catch (Exception e) {
            throw new Error(e);
        }
    }

    /**
     * @param expect 期望值
     * @param next   目标值
     * @return 是否{@code next}值已更新为{@code next}
     */
    public final boolean casNext(ConcurrentLDNode<E> expect, ConcurrentLDNode<E> next) {
        // The comparison uses reference identity, so expect must be the exact node currently held
        // in next.
        return UnsafeHelp.getUnsafe().compareAndSwapObject(this, nextOffset, expect, next);
    }

    /**
     * @param expect 期望值
     * @param prev   目标值
     * @return 是否{@code prev}值已更新为{@code prev}
     */
    public final boolean casPrev(ConcurrentLDNode<E> expect, ConcurrentLDNode<E> prev) {
        return UnsafeHelp.getUnsafe().compareAndSwapObject(this, prevOffset, expect, prev);
    }

    @Override
    public final ConcurrentLDNode<E> next() {
        return next;
    }

    @Override
    public final void next(DNode node) {
        // The plain setters bypass CAS, and passing a DNode of another class throws
        // ClassCastException.
        next = (ConcurrentLDNode<E>) node;
    }

    @Override
    public final ConcurrentLDNode<E> prev() {
        return prev;
    }

    @Override
    public final void prev(DNode node) {
        prev = (ConcurrentLDNode<E>) node;
    }

    @Override
    public final ConcurrentLDNode<E> addNext(DNode node) {
        ConcurrentLDNode<E> cldNode = (ConcurrentLDNode<E>) node, next;
        // The new node's links are rewritten on each attempt, so a retry after a lost race points
        // it at the fresh successor.
        do {
            next = this.next;
            cldNode.prev = this;
            cldNode.next = next;
        } while (!casNext(next, cldNode));
        // The old successor's prev is fixed only after the CAS: inserting N after A in A<->B gives
        // A->N->B first, then B.prev = N.
        if (next != null) next.prev = cldNode;
        return cldNode;
    }

    @Override
    public final ConcurrentLDNode<E> addPrev(DNode node) {
        ConcurrentLDNode<E> cldNode = (ConcurrentLDNode<E>) node, prev;
        do {
            prev = this.prev;
            cldNode.prev = prev;
            cldNode.next = this;
        } while (!casPrev(prev, cldNode));
        // This mirrors addNext: the old predecessor's next is pointed at the new node only after
        // the CAS has succeeded.
        if (prev != null) prev.next = cldNode;
        return cldNode;
    }

    @Override
    public final void poll() {
        // Both links are read once, so the unlink works on one snapshot of this node's neighbours
        // and leaves its own prev and next in place.
        ConcurrentLDNode<E> prev = this.prev, next = this.next;
        // With a predecessor, prev.next is swung from this node to next and next.prev follows; a
        // first node only clears next.prev.
        if (prev != null) {
            if (prev.casNext(this, next) && next != null)
                next.prev = prev;
        } else if (next != null) next.casPrev(this, null);
    }

}
