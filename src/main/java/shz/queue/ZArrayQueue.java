/*
 * Same ring-buffer queue as the short variant, holding boolean values, with get boxing each slot
 * to Boolean.
 */
package shz.queue;

//boolean数组队列
public class ZArrayQueue extends ArrayQueue<Boolean> {

    /**
     * 环形数组
     */
    protected boolean[] queue;

    protected ZArrayQueue(int capacity) {
        super(capacity);
        queue = new boolean[this.capacity];
    }

    /**
     * @return {@link #ZArrayQueue(int)}之默认容量
     */
    public static ZArrayQueue of() {
        return new ZArrayQueue(DEFAULT_CAPACITY);
    }

    @Override
    protected final Boolean get(int idx) {
        return queue[idx];
    }

    /**
     * @param e 队列尾追加的元素
     */
    public final void offer(boolean e) {
        beforeOffer();
        queue[tail] = e;
        afterOffer();
    }

    @Override
    protected final void resize(int newCapacity) {
        boolean[] newQueue = new boolean[newCapacity];
        for (int i = 0; i < size; i++)
            newQueue[i] = queue[(head + i) % capacity];
        queue = newQueue;
        head = 0;
        tail = size;
        capacity = newCapacity;
    }

    @Override
    protected final void setNull(int idx) {
        // A primitive slot cannot be null, so false stands for a cleared slot.
        queue[idx] = false;
    }
}
