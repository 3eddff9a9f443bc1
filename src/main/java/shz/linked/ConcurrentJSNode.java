/*
 * Singly linked node holding a volatile long, whose val and next can be compare-and-swapped
 * through offsets resolved once in the static initializer. addNext splices a node in right after
 * this one with a CAS on next. addPrev reuses that splice and then swaps values, so this node
 * holds the inserted value and its new successor takes over the old one, which acts as insertion
 * before this node without a back link. poll does the reverse: it copies the successor's value
 * into this node and bypasses the successor.
 */
package shz.linked;

import shz.UnsafeHelp;

/**
 * {@link SNode}的jdk原始类型实现
 * <p>无锁存在并发问题：<i>隐患点</i>
 * <p>以{@code next}及{@code val}的二值一致性以及关联性维护为考虑前提
 */
@SuppressWarnings({"UnusedReturnValue", "unused"})
public class ConcurrentJSNode implements SNode {

    public volatile long val;
    protected volatile ConcurrentJSNode next;

    protected ConcurrentJSNode(long e) {
        val = e;
    }

    /**
     * @param e 存储对象
     * @return {@link #ConcurrentJSNode(long)}
     */
    public static ConcurrentJSNode of(long e) {
        return new ConcurrentJSNode(e);
    }

    /**
     * @return {@link #of(long)}之存在空值
     */
    public static ConcurrentJSNode of() {
        // An empty node holds 0.
        return of(0);
    }

    private static final long valOffset;
    private static final long nextOffset;

    static {
        try {
            Class<?> k = ConcurrentJSNode.class;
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
    public final boolean casVal(long expect, long val) {
        return UnsafeHelp.getUnsafe().compareAndSwapLong(this, valOffset, expect, val);
    }

    /**
     * @param expect 期望值
     * @param next   目标值
     * @return 是否{@code next}值已更新为{@code next}
     */
    public final boolean casNext(ConcurrentJSNode expect, ConcurrentJSNode next) {
        return UnsafeHelp.getUnsafe().compareAndSwapObject(this, nextOffset, expect, next);
    }

    @Override
    public final ConcurrentJSNode next() {
        return next;
    }

    @Override
    public final void next(SNode node) {
        next = (ConcurrentJSNode) node;
    }

    @Override
    public final ConcurrentJSNode addNext(SNode node) {
        ConcurrentJSNode cjsNode = (ConcurrentJSNode) node, next;
        do {
            next = this.next;
            cjsNode.next = next;
        } while (!casNext(next, cjsNode));
        return cjsNode;
    }

    /**
     * 实机排队存储: 当前<-<b>(prev)</b><-指向 -> <b>(next)</b>->
     *
     * @param node 尾队存储
     */
    @Override
    public final ConcurrentJSNode addPrev(SNode node) {
        // Trace: this holds 5 and node holds 9; after addNext the list is [5]→[9], and after the
        // value swap it is [9]→[5], with this returned holding 9.
        ConcurrentJSNode cjsNode = addNext(node);
        long val;
        do val = this.val;
        while (!casVal(val, cjsNode.val));
        cjsNode.val = val;
        return this;
    }

    @Override
    public final void poll() {
        ConcurrentJSNode next = this.next;
        // With no successor the node stays in place and its value is just reset to 0.
        if (next == null)
            val = 0;
        else {
            // The value is copied only if the bypass CAS succeeded, so [5]→[9]→X becomes [9]→X.
            if (casNext(next, next.next))
                val = next.val;
        }
    }

    public final ConcurrentJSNode addNext(long e) {
        return addNext(of(e));
    }

    // addNext(1, 2) on A gives A→1→2 and returns the last node, or this for an empty array.
    public final ConcurrentJSNode addNext(long... es) {
        ConcurrentJSNode next = this;
        for (long e : es)
            next = next.addNext(e);
        return next;
    }

    public final ConcurrentJSNode addPrev(long e) {
        return addPrev(of(e));
    }

    // Each value ends up in front of the previous one: on a node holding 5, addPrev(1, 2) yields
    // 2→1→5, and this node now holds 2.
    public final ConcurrentJSNode addPrev(long... es) {
        for (long e : es)
            addPrev(e);
        return this;
    }

}
