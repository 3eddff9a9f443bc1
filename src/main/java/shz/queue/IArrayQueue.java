/*
 * A ring-buffer queue of primitive ints built on ArrayQueue, which tracks head, tail, size and
 * capacity. Besides the boxed get used by the base class, it offers poll and head methods that
 * return a primitive int, so no Integer is allocated on those paths.
 */
package shz.queue;

//int数组队列
public class IArrayQueue extends ArrayQueue<Integer> {

    /**
     * 环形数组
     */
    protected int[] queue;

    protected IArrayQueue(int capacity) {
        super(capacity);
        // The array is sized from this.capacity as the superclass constructor set it, not from the
        // argument.
        queue = new int[this.capacity];
    }

    /**
     * @param capacity 初始容量
     * @return {@link #IArrayQueue(int)}
     */
    public static IArrayQueue of(int capacity) {
        return new IArrayQueue(capacity);
    }

    /**
     * @return {@link #of(int)}之默认容量
     */
    public static IArrayQueue of() {
        return of(DEFAULT_CAPACITY);
    }

    @Override
    protected final Integer get(int idx) {
        return queue[idx];
    }

    /**
     * @param e 队列尾追加的元素
     */
    public final void offer(int e) {
        beforeOffer();
        queue[tail] = e;
        afterOffer();
    }

    /**
     * @return 弹出的队列首元素
     */
    public final int poll() {
        // The head slot is read before afterPoll runs, so the value is captured before the base
        // class updates its bookkeeping.
        int e = queue[head];
        afterPoll();
        return e;
    }

    /**
     * @return 队列首元素(不弹出)
     */
    public final int head() {
        // This peeks at the front slot without changing head or size.
        return queue[head];
    }

    @Override
    protected final void resize(int newCapacity) {
        int[] newQueue = new int[newCapacity];
        // With capacity 4, head 3 and size 3, old slots 3, 0 and 1 become slots 0, 1 and 2, and
        // tail is set to 3; capacity is updated last because the modulo needs the old value.
        for (int i = 0; i < size; i++)
            newQueue[i] = queue[(head + i) % capacity];
        queue = newQueue;
        head = 0;
        tail = size;
        capacity = newCapacity;
    }

    @Override
    protected final void setNull(int idx) {
        // Zero marks a cleared slot because an int slot cannot hold null.
        queue[idx] = 0;
    }
}
