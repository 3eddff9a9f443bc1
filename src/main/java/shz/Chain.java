/*
 * Builds a pipeline of steps, each wrapping itself in a linked node so that steps can be appended
 * one after another. A run always starts from the head, whichever node it is called on, and feeds
 * each step's result to the next step.
 */
package shz;

import shz.linked.LDNode;

/**
 * 节点式流程链
 * 功能点之间并不独立，一个功能的实现离不开上游已处理的数据。
 * 每个节点都影响着整体流程的执行结果
 */
public class Chain<T> {
    /**
     * 内部节点容器
     */
    private final LDNode<Chain<T>> node;

    protected Chain() {
        this.node = LDNode.of(this);
    }

    /**
     * 指定类型的起始节点
     */
    public static <T> Chain<T> of() {
        return new Chain<>();
    }

    /**
     * 增加节点
     *
     * @param next 下一个节点
     * @return 下一个节点
     */
    public final Chain<T> append(Chain<T> next) {
        // Returns next rather than this, so a.append(b).append(c) builds the chain a, b, c.
        node.addNext(next.node);
        return next;
    }

    /**
     * 获取头节点
     */
    public final Chain<T> head() {
        // Follows prev links recursively until a node has none, so the call depth grows with the
        // chain's length.
        return node.prev() == null ? this : node.prev().val.head();
    }

    /**
     * 获取尾节点
     */
    public final Chain<T> tail() {
        return node.next() == null ? this : node.next().val.tail();
    }

    /**
     * 节点需要执行的过程
     */
    public T execute(T t) {
        return t;
    }

    /**
     * 执行过滤
     */
    public final T doFilter(T t) {
        // Starting from the head means that calling this on a middle node still runs the whole
        // chain.
        Chain<T> head = this.head();
        T p = head.execute(t);
        while ((head.node.next() != null) && (head = head.node.next().val) != null) {
            p = head.execute(p);
        }
        return p;
    }

    /**
     * 执行任务
     */
    public final void doDuty(T t) {
        Chain<T> head = this.head();
        T p = head.execute(t);
        // A null result ends the run at once, and the later steps never execute.
        if (p == null) return;
        while ((head.node.next() != null) && (head = head.node.next().val) != null) {
            p = head.execute(p);
            if (p == null) return;
        }
    }

}
