/*
 * A ring-buffer queue of primitive bytes built on ArrayQueue: this class owns the storage array,
 * while ArrayQueue's head, tail, size and capacity fields and its offer hooks track positions. get
 * boxes each value on read.
 */
package shz.queue;

//byte数组队列
public class BArrayQueue extends ArrayQueue<Byte> {

    /**
     * 环形数组
     */
    protected byte[] queue;

    protected BArrayQueue(int capacity) {
        super(capacity);
        // The array is sized from this.capacity as set by the superclass constructor, not from the
        // argument.
        queue = new byte[this.capacity];
    }

    /**
     * @return {@link #BArrayQueue(int)}之默认容量
     */
    public static BArrayQueue of() {
        return new BArrayQueue(DEFAULT_CAPACITY);
    }

    @Override
    protected final Byte get(int idx) {
        return queue[idx];
    }

    /**
     * @param e 队列尾追加的元素
     */
    public final void offer(byte e) {
        beforeOffer();
        queue[tail] = e;
        afterOffer();
    }

    @Override
    protected final void resize(int newCapacity) {
        byte[] newQueue = new byte[newCapacity];
        // Elements are copied in queue order and unwrapped with the old capacity; capacity is
        // assigned last because the loop needs the old value.
        for (int i = 0; i < size; i++)
            newQueue[i] = queue[(head + i) % capacity];
        queue = newQueue;
        head = 0;
        tail = size;
        capacity = newCapacity;
    }

    @Override
    protected final void setNull(int idx) {
        // Primitive slots cannot hold null, so 0 marks a cleared slot.
        queue[idx] = 0;
    }
}
