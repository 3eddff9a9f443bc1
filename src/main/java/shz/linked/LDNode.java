/*
 * A doubly linked node holding one value, with links that have no synchronization, so concurrent
 * use needs outside locking.
 */
package shz.linked;

/**
 * {@link DNode}的泛型实现
 */
@SuppressWarnings({"unchecked", "unused"})
public class LDNode<E> implements DNode {

    public E val;
    protected LDNode<E> next, prev;

    protected LDNode(E e) {
        val = e;
    }

    /**
     * @param e 存储对象
     * @return {@link #LDNode(Object)}
     */
    public static <E> LDNode<E> of(E e) {
        return new LDNode<>(e);
    }

    @Override
    public final LDNode<E> next() {
        return next;
    }

    @Override
    public final void next(DNode node) {
        // Each setter casts its argument, so passing a DNode of another class throws
        // ClassCastException.
        next = (LDNode<E>) node;
    }

    @Override
    public final LDNode<E> prev() {
        return prev;
    }

    @Override
    public final void prev(DNode node) {
        prev = (LDNode<E>) node;
    }

}
