/*
 * A ring-buffer queue of primitive chars built on ArrayQueue, which supplies the head, tail, size
 * and capacity bookkeeping and the offer hooks, while this class owns the char array and boxes
 * values in get.
 */
package shz.queue;

//char数组队列
public class CArrayQueue extends ArrayQueue<Character> {

    /**
     * 环形数组
     */
    protected char[] queue;

    protected CArrayQueue(int capacity) {
        super(capacity);
        // The array is sized from this.capacity as the superclass constructor set it, not from the
        // raw argument.
        queue = new char[this.capacity];
    }

    /**
     * @param capacity 初始容量
     * @return {@link #CArrayQueue(int)}
     */
    public static CArrayQueue of(int capacity) {
        return new CArrayQueue(capacity);
    }

    /**
     * @return {@link #of(int)}之默认容量
     */
    public static CArrayQueue of() {
        return of(DEFAULT_CAPACITY);
    }

    @Override
    protected final Character get(int idx) {
        return queue[idx];
    }

    /**
     * @param e 队列尾追加的元素
     */
    public final void offer(char e) {
        beforeOffer();
        queue[tail] = e;
        afterOffer();
    }

    @Override
    protected final void resize(int newCapacity) {
        char[] newQueue = new char[newCapacity];
        // With capacity 4, head 3 and size 3, old slots 3, 0 and 1 land in slots 0, 1 and 2, and
        // tail becomes 3; capacity changes last because the loop divides by the old value.
        for (int i = 0; i < size; i++)
            newQueue[i] = queue[(head + i) % capacity];
        queue = newQueue;
        head = 0;
        tail = size;
        capacity = newCapacity;
    }

    @Override
    protected final void setNull(int idx) {
        // Zero stands in for null because char slots cannot be empty.
        queue[idx] = 0;
    }
}
