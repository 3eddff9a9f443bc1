/*
 * Describes a node in a doubly linked list whose implementations supply only the four link
 * accessors. The default methods build insertion, removal, search and traversal on top of them.
 * Each mutation updates both directions of the neighbouring links so that prev and next stay
 * consistent. Searches and traversals start at the current node itself and walk outward in one
 * direction until they reach null.
 */
package shz.linked;

import java.util.function.Function;
import java.util.function.Predicate;

/**
 * 双向链表Node
 */
@SuppressWarnings({"ForLoopReplaceableByForEach", "UnusedReturnValue", "unused"})
public interface DNode {

    DNode next();

    void next(DNode node);

    DNode prev();

    void prev(DNode node);

    /**
     * 实机存储排队: 当前<-指向 -> <b>(next)</b>->
     *
     * @param node 排队存储 {@code +#}
     * @return 当前(入参)存储对象
     */
    default DNode addNext(DNode node) {
        // The old next() has to be read before next(node) overwrites it, or node would end up
        // pointing at itself. For A<->C, A.addNext(B) gives A<->B<->C and returns B, not this. The
        // former neighbours of node are not updated.
        node.prev(this);
        node.next(next());
        if (next() != null) next().prev(node);
        next(node);
        return node;
    }

    /**
     * 实机排队存储: 当前<-<b>(prev)</b><-指向
     *
     * @param node 排队存储 {@code #+}
     * @return 当前(入参)存储对象
     */
    default DNode addPrev(DNode node) {
        // Mirrors addNext: for A<->C, C.addPrev(B) gives A<->B<->C, and prev() is read before
        // being replaced.
        node.prev(prev());
        node.next(this);
        if (prev() != null) prev().next(node);
        prev(node);
        return node;
    }

    /**
     * 当前节点弹出
     * <p>Error可能：断掉其他节点
     */
    default void poll() {
        // For A<->B<->C, B.poll() links A and C to each other and then clears both of B's links,
        // so B can be inserted again.
        if (prev() != null) prev().next(next());
        if (next() != null) next().prev(prev());
        prev(null);
        next(null);
    }

    /**
     * 正序-执行
     *
     * @param predicate 逐一判断的条件
     * @return 第一个满足条件的存储节点
     */
    default DNode findNext(Predicate<DNode> predicate) {
        if (predicate == null) throw new NullPointerException();
        // The check starts with this node, so the node itself can be the result. Returns null if
        // no node up to the end of the list matches.
        for (DNode next = this; next != null; next = next.next())
            if (predicate.test(next)) return next;
        return null;
    }

    /**
     * 逆序-执行
     *
     * @param predicate 逐一判断的条件
     * @return 第一个满足条件的存储节点
     */
    default DNode findPrev(Predicate<DNode> predicate) {
        if (predicate == null) throw new NullPointerException();
        for (DNode prev = this; prev != null; prev = prev.prev())
            if (predicate.test(prev)) return prev;
        return null;
    }

    /**
     * 正序-执行
     *
     * @param func 点操作
     */
    default void forEachNext(Function<DNode, Boolean> func) {
        if (func == null) throw new NullPointerException();
        for (DNode next = this; next != null; next = next.next()) {
            // Traversal stops only on Boolean.TRUE; a null or false result moves on to the next
            // node.
            Boolean stop = func.apply(next);
            if (stop != null && stop) break;
        }
    }

    /**
     * 逆序-执行
     *
     * @param func 点操作
     */
    default void forEachPrev(Function<DNode, Boolean> func) {
        if (func == null) throw new NullPointerException();
        for (DNode prev = this; prev != null; prev = prev.prev()) {
            Boolean stop = func.apply(prev);
            if (stop != null && stop) break;
        }
    }

}
