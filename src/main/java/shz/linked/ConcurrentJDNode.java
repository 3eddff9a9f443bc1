/*
 * Doubly linked node holding a volatile long, whose val, next and prev fields can be
 * compare-and-swapped through field offsets that the static initializer resolves once. Insertions
 * retry a CAS on this node's own link and then write the displaced neighbour's back link as a
 * separate plain write, so the two directions are not changed in one atomic step. poll unlinks
 * this node by CASing its predecessor's next, or, with no predecessor, by clearing the successor's
 * prev, and leaves the node's own links unchanged.
 */
package shz.linked;

import shz.UnsafeHelp;

/**
 * {@link DNode}的jdk原始类型实现
 * <p>无锁存在并发问题：<i>风险点</i>
 * <p>以{@code prev},{@code next}及{@code val}的三值一致性以及关联性维护为考虑前提
 */
@SuppressWarnings("unused")
public class ConcurrentJDNode implements DNode {

    public volatile long val;
    protected volatile ConcurrentJDNode next, prev;

    protected ConcurrentJDNode(long e) {
        val = e;
    }

    /**
     * @param e 存储对象
     * @return {@link #ConcurrentJDNode(long)}
     */
    public static ConcurrentJDNode of(long e) {
        return new ConcurrentJDNode(e);
    }

    /**
     * @return {@link #of(long)}之存在空值
     */
    public static ConcurrentJDNode of() {
        // An empty node holds 0.
        return of(0);
    }

    private static final long valOffset;
    private static final long nextOffset, prevOffset;

    static {
        try {
            Class<?> k = ConcurrentJDNode.class;
            // If any offset lookup fails, the Error makes class initialization fail, so no node
            // can be built without valid offsets.
            valOffset = UnsafeHelp.getUnsafe().objectFieldOffset
                    (k.getDeclaredField("val")
                    );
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
     * @param val    目标值
     * @return 是否{@code val}值已更新为{@code val}
     */
    public boolean casVal(long expect, long val) {
        return UnsafeHelp.getUnsafe().compareAndSwapLong(this, valOffset, expect, val);
    }

    /**
     * @param expect 期望值
     * @param next   目标值
     * @return 是否{@code next}值已更新为{@code next}
     */
    public boolean casNext(ConcurrentJDNode expect, ConcurrentJDNode next) {
        return UnsafeHelp.getUnsafe().compareAndSwapObject(this, nextOffset, expect, next);
    }

    /**
     * @param expect 期望值
     * @param prev   目标值
     * @return 是否{@code prev}值已更新为{@code prev}
     */
    public boolean casPrev(ConcurrentJDNode expect, ConcurrentJDNode prev) {
        return UnsafeHelp.getUnsafe().compareAndSwapObject(this, prevOffset, expect, prev);
    }

    @Override
    public final ConcurrentJDNode next() {
        return next;
    }

    @Override
    public final void next(DNode node) {
        next = (ConcurrentJDNode) node;
    }

    @Override
    public final ConcurrentJDNode prev() {
        return prev;
    }

    @Override
    public final void prev(DNode node) {
        prev = (ConcurrentJDNode) node;
    }

    @Override
    public final ConcurrentJDNode addNext(DNode node) {
        ConcurrentJDNode cjdNode = (ConcurrentJDNode) node, next;
        // The new node's links are rewritten on every retry so that they match the next value the
        // CAS actually replaces; the node becomes reachable only when casNext succeeds.
        do {
            next = this.next;
            cjdNode.prev = this;
            cjdNode.next = next;
        } while (!casNext(next, cjdNode));
        // When this node was the tail, next is null and there is no back link to update.
        if (next != null) next.prev = cjdNode;
        return cjdNode;
    }

    @Override
    public final ConcurrentJDNode addPrev(DNode node) {
        ConcurrentJDNode cjdNode = (ConcurrentJDNode) node, prev;
        do {
            prev = this.prev;
            cjdNode.prev = prev;
            cjdNode.next = this;
        } while (!casPrev(prev, cjdNode));
        if (prev != null) prev.next = cjdNode;
        return cjdNode;
    }

    @Override
    public final void poll() {
        ConcurrentJDNode prev = this.prev, next = this.next;
        if (prev != null) {
            // The successor's back link is updated only if the predecessor still pointed at this
            // node and the CAS took effect.
            if (prev.casNext(this, next) && next != null)
                next.prev = prev;
        } else if (next != null) next.casPrev(this, null);
    }

    public final ConcurrentJDNode addNext(long e) {
        return addNext(of(e));
    }

    /**
     * Each value is appended after the previous one, so addNext(1, 2) on A gives A→1→2 and returns
     * the node holding 2; an empty array returns this.
     */
    public final ConcurrentJDNode addNext(long... es) {
        ConcurrentJDNode next = this;
        for (long e : es)
            next = next.addNext(e);
        return next;
    }

    public final ConcurrentJDNode addPrev(long e) {
        return addPrev(of(e));
    }

    /**
     * Each value goes in front of the previous one, so addPrev(1, 2) on A gives 2→1→A and returns
     * the frontmost node.
     */
    public final ConcurrentJDNode addPrev(long... es) {
        ConcurrentJDNode prev = this;
        for (long e : es)
            prev = prev.addPrev(e);
        return prev;
    }

}
