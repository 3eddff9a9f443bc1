/*
 * A linked queue of arbitrary objects stored in ConcurrentLSNode values; offer appends a node at
 * the tail, and get casts a node back to read its value.
 */
package shz.queue;

import shz.linked.ConcurrentLSNode;
import shz.linked.SNode;

//泛型链表队列
@SuppressWarnings("unchecked")
public class LLinkedQueue<E> extends LinkedQueue<E> {

    protected LLinkedQueue() {
    }

    /**
     * @return {@link #LLinkedQueue()}
     */
    public static <E> LLinkedQueue<E> of() {
        return new LLinkedQueue<>();
    }

    @Override
    protected final E get(SNode node) {
        // The cast throws ClassCastException if a node of another type was linked in.
        return ((ConcurrentLSNode<E>) node).val;
    }

    /**
     * @param e 队列尾追加的元素
     */
    public final void offer(E e) {
        ConcurrentLSNode<E> node = ConcurrentLSNode.of(e);
        // An empty queue has no tail, so the first node becomes both head and tail; after that,
        // tail takes addNext's return value.
        if (tail == null) head = tail = node;
        else tail = tail.addNext(node);
        size++;
    }
}
