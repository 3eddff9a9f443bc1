/*
 * A circular-buffer queue where subclasses supply storage through get, setNull and resize, and
 * this class tracks head, tail, size and capacity. One slot is kept free, so head equal to tail
 * means empty. Subclasses call beforeOffer, store at tail, then call afterOffer; afterPoll and
 * removeTail clear a slot and may shrink the buffer.
 */
package shz.queue;

import java.util.Iterator;

//数组队列
public abstract class ArrayQueue<E> implements Iterable<E> {

    protected static final int DEFAULT_CAPACITY = 8;

    /**
     * 数组容量
     */
    protected int capacity;

    /**
     * 元素个数
     */
    protected int size;

    /**
     * 队列尾
     */
    protected int tail;

    /**
     * 队列首
     */
    protected int head;

    protected ArrayQueue(int capacity) {
        if (capacity < 1) throw new IllegalArgumentException();
        // The extra slot lets a full buffer keep head apart from tail: asking for 8 stores 9.
        this.capacity = capacity + 1;
    }

    protected abstract E get(int idx);

    public final class ArrayQueueIterator implements Iterator<E> {
        private int current = head;

        @Override
        public boolean hasNext() {
            return current != tail;
        }

        @Override
        public E next() {
            E e = get(current);
            current = (current + 1) % capacity;
            return e;
        }
    }

    @Override
    public final Iterator<E> iterator() {
        return new ArrayQueueIterator();
    }

    public final int size() {
        return size;
    }

    public final boolean isEmpty() {
        return size == 0;
    }

    protected final void beforeOffer() {
        if (size == capacity - 1) {
            if (capacity == Integer.MAX_VALUE) throw new OutOfMemoryError();
            // Below 64 the capacity doubles (9 to 18); from 64 it grows by half (64 to 96). An
            // overflow to a negative value is clamped to Integer.MAX_VALUE.
            int newCap = capacity >= 64 ? capacity + (capacity >> 1) : capacity << 1;
            resize(newCap < 0 ? Integer.MAX_VALUE : newCap);
        }
    }

    protected abstract void resize(int newCapacity);

    protected final void afterOffer() {
        tail = (tail + 1) % capacity;
        size++;
    }

    protected final void afterPoll() {
        setNull(head);
        head = (head + 1) % capacity;
        size--;
        reduce();
    }

    private void reduce() {
        if (capacity > 64) {
            // Size 40 at capacity 100 gives 61; since 91 is at most 100, the buffer shrinks to 61.
            int newCap = size + 1 + ((size + 1) >> 1);
            if (newCap + (newCap >> 1) <= capacity)
                resize(newCap);
        } else if (size + 1 <= capacity >>> 2) {
            resize(capacity >> 1);
        }
    }

    protected abstract void setNull(int idx);

    public final void removeTail() {
        if (tail == 0) {
            tail = capacity - 1;
        } else {
            tail--;
        }
        setNull(tail);
        size--;
        reduce();
    }
}
