/*
 * A linked queue of doubles that stores each value as its raw IEEE 754 bits in a ConcurrentJSNode
 * long and turns the bits back into a double in get.
 */
package shz.queue;

import shz.linked.ConcurrentJSNode;
import shz.linked.SNode;

//double链表队列, 结点以long存储double的原始位
public class DLinkedQueue extends LinkedQueue<Double> {

    protected DLinkedQueue() {
    }

    /**
     * @return {@link #DLinkedQueue()}
     */
    public static DLinkedQueue of() {
        return new DLinkedQueue();
    }

    @Override
    protected final Double get(SNode node) {
        return Double.longBitsToDouble(((ConcurrentJSNode) node).val);
    }

    /**
     * @param e 队列尾追加的元素
     */
    public final void offer(double e) {
        // Raw bits keep NaN payloads and -0.0 exactly, so a round trip returns the same bit
        // pattern.
        ConcurrentJSNode node = ConcurrentJSNode.of(Double.doubleToRawLongBits(e));
        // An empty queue has no tail, so the first node becomes both head and tail; after that,
        // tail takes the value returned by addNext.
        if (tail == null) head = tail = node;
        else tail = tail.addNext(node);
        size++;
    }
}
