/*
 * A ring-buffer queue of primitive floats built on ArrayQueue, which tracks head, tail, size and
 * capacity; this class owns the float array and boxes values in get.
 */
package shz.queue;

//float数组队列
public class FArrayQueue extends ArrayQueue<Float> {

    /**
     * 环形数组
     */
    protected float[] queue;

    protected FArrayQueue(int capacity) {
        super(capacity);
        // The array is sized from this.capacity as the superclass constructor set it, not from the
        // argument.
        queue = new float[this.capacity];
    }

    /**
     * @return {@link #FArrayQueue(int)}之默认容量
     */
    public static FArrayQueue of() {
        return new FArrayQueue(DEFAULT_CAPACITY);
    }

    @Override
    protected final Float get(int idx) {
        return queue[idx];
    }

    /**
     * @param e 队列尾追加的元素
     */
    public final void offer(float e) {
        beforeOffer();
        queue[tail] = e;
        afterOffer();
    }

    @Override
    protected final void resize(int newCapacity) {
        float[] newQueue = new float[newCapacity];
        // Elements are copied in queue order, with wrap-around taken modulo the old capacity, into
        // slots 0 to size-1; capacity is updated last because the loop needs the old value.
        for (int i = 0; i < size; i++)
            newQueue[i] = queue[(head + i) % capacity];
        queue = newQueue;
        head = 0;
        tail = size;
        capacity = newCapacity;
    }

    @Override
    protected final void setNull(int idx) {
        // A cleared slot holds 0 because a float slot cannot hold null.
        queue[idx] = 0;
    }
}
