/*
 * Stores short values in a ring buffer for the generic ArrayQueue, boxing to Short only inside
 * get. offer calls beforeOffer before writing at tail and afterOffer after it.
 */
package shz.queue;

//short数组队列
public class SArrayQueue extends ArrayQueue<Short> {

    /**
     * 环形数组
     */
    protected short[] queue;

    protected SArrayQueue(int capacity) {
        super(capacity);
        queue = new short[this.capacity];
    }

    /**
     * @return {@link #SArrayQueue(int)}之默认容量
     */
    public static SArrayQueue of() {
        return new SArrayQueue(DEFAULT_CAPACITY);
    }

    @Override
    protected final Short get(int idx) {
        return queue[idx];
    }

    /**
     * @param e 队列尾追加的元素
     */
    public final void offer(short e) {
        beforeOffer();
        queue[tail] = e;
        afterOffer();
    }

    @Override
    protected final void resize(int newCapacity) {
        short[] newQueue = new short[newCapacity];
        // Unrolls the ring from head, wrapping by the old capacity, into slots 0..size-1. capacity
        // changes after the loop because the loop still needs the old value.
        for (int i = 0; i < size; i++)
            newQueue[i] = queue[(head + i) % capacity];
        queue = newQueue;
        head = 0;
        tail = size;
        capacity = newCapacity;
    }

    @Override
    protected final void setNull(int idx) {
        queue[idx] = 0;
    }
}
