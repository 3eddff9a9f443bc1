/*
 * A linked queue of longs stored directly in ConcurrentJSNode values; offer appends a node at the
 * tail and get unboxes a node's value.
 */
package shz.queue;

import shz.linked.ConcurrentJSNode;
import shz.linked.SNode;

//long链表队列
public class JLinkedQueue extends LinkedQueue<Long> {

    protected JLinkedQueue() {
    }

    /**
     * @return {@link #JLinkedQueue()}
     */
    public static JLinkedQueue of() {
        return new JLinkedQueue();
    }

    @Override
    protected final Long get(SNode node) {
        return ((ConcurrentJSNode) node).val;
    }

    /**
     * @param e 队列尾追加的元素
     */
    public final void offer(long e) {
        ConcurrentJSNode node = ConcurrentJSNode.of(e);
        // The first offer sets both head and tail to the node; later offers replace tail with the
        // value returned by addNext.
        if (tail == null) head = tail = node;
        else tail = tail.addNext(node);
        size++;
    }
}
