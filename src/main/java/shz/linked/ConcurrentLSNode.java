/*
 * Generic version of ConcurrentJSNode, in which val is an object reference and null marks an empty
 * node. val and next are compare-and-swapped through offsets resolved once. addPrev splices a node
 * after this one and swaps the elements, so this node holds the new element and its successor
 * holds the old one. poll pulls the successor's element into this node and unlinks the successor,
 * or sets val to null when there is no successor.
 */
package shz.linked;

import shz.UnsafeHelp;

/**
 * {@link SNode}的泛型实现
 * <p>无锁存在并发问题：<i>隐患点</i>
 * <p>以{@code next}及{@code val}的二值一致性以及关联性维护为考虑前提
 *
 * @see ConcurrentJSNode
 */
@SuppressWarnings({"UnusedReturnValue", "unused"})
public class ConcurrentLSNode<E> implements SNode {

    public volatile E val;
    protected volatile ConcurrentLSNode<E> next;

    protected ConcurrentLSNode(E e) {
        val = e;
    }

    /**
     * @param e 存储对象
     * @return {@link #ConcurrentLSNode(Object)}
     */
    public static <E> ConcurrentLSNode<E> of(E e) {
        return new ConcurrentLSNode<>(e);
    }

    /**
     * @return {@link #of(Object)}之存储空值
     */
    public static <E> ConcurrentLSNode<E> of() {
        // An empty node holds null.
        return of(null);
    }

    private static final long valOffset;
    private static final long nextOffset;

    static {
        try {
            Class<?> k = ConcurrentLSNode.class;
            valOffset = UnsafeHelp.getUnsafe().objectFieldOffset
                    (k.getDeclaredField("val")
                    );
            nextOffset = UnsafeHelp.getUnsafe().objectFieldOffset
                    (k.getDeclaredField("next")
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
    public final boolean casVal(E expect, E val) {
        // compareAndSwapObject compares references by identity, so expect must be the very object
        // stored in val, not just an equal one.
        return UnsafeHelp.getUnsafe().compareAndSwapObject(this, valOffset, expect, val);
    }

    /**
     * @param expect 期望值
     * @param next   目标值
     * @return 是否{@code next}值已更新为{@code next}
     */
    public final boolean casNext(ConcurrentLSNode<E> expect, ConcurrentLSNode<E> next) {
        return UnsafeHelp.getUnsafe().compareAndSwapObject(this, nextOffset, expect, next);
    }

    @Override
    public final ConcurrentLSNode<E> next() {
        return next;
    }

    @Override
    public final void next(SNode node) {
        // The cast is unchecked for E; a node that is not a ConcurrentLSNode fails with
        // ClassCastException.
        next = (ConcurrentLSNode<E>) node;
    }

    @Override
    public final ConcurrentLSNode<E> addNext(SNode node) {
        ConcurrentLSNode<E> clsNode = (ConcurrentLSNode<E>) node, next;
        do {
            next = this.next;
            clsNode.next = next;
        } while (!casNext(next, clsNode));
        return clsNode;
    }

    /**
     * 实机排队存储: 当前<-<b>(prev)</b><-指向 -> <b>(next)</b>->
     *
     * @param node 尾队存储
     */
    @Override
    public final ConcurrentLSNode<E> addPrev(SNode node) {
        // Trace: this holds "a" and node holds "b"; after the splice the list is [a]→[b], and
        // after the swap it is [b]→[a], with this returned.
        ConcurrentLSNode<E> clsNode = addNext(node);
        E val;
        do val = this.val;
        while (!casVal(val, clsNode.val));
        clsNode.val = val;
        return this;
    }

    @Override
    public final void poll() {
        ConcurrentLSNode<E> next = this.next;
        // With no successor the node stays in place and its element is cleared to null.
        if (next == null)
            val = null;
        else {
            // The successor's element moves into this node only if the bypass CAS succeeded.
            if (casNext(next, next.next))
                val = next.val;
        }
    }

    public final ConcurrentLSNode<E> addNext(E e) {
        return addNext(of(e));
    }

    // addNext("x", "y") on A gives A→x→y and returns the node holding "y", or this for an empty
    // array.
    @SafeVarargs
    public final ConcurrentLSNode<E> addNext(E... es) {
        ConcurrentLSNode<E> next = this;
        for (E e : es)
            next = next.addNext(e);
        return next;
    }

    public final ConcurrentLSNode<E> addPrev(E e) {
        return addPrev(of(e));
    }

    @SafeVarargs
    public final ConcurrentLSNode<E> addPrev(E... es) {
        for (E e : es)
            addPrev(e);
        return this;
    }

}
