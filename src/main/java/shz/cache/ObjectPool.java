/*
 * Lends out reusable objects through apply and accept, which take one object, run the caller's
 * function on it and hand it back in a finally block. Idle objects sit as Reference-wrapped nodes
 * in a list between head and tail sentinels; size counts objects the pool treats as alive and idle
 * counts those in the list. get detaches the first idle node with poll, retrying after a short
 * sleep, and creates a new object while size is below capacity. release pushes the object back at
 * the front while idle is below maxIdle, and otherwise destroys it with closeFun.
 */
package shz.cache;

import static java.util.Objects.isNull;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import shz.linked.ConcurrentLDNode;

/**
 * 对象池
 */
@SuppressWarnings("unused")
public final class ObjectPool<E> extends LocalCache<Void, E> {
    /**
     * 对象创建
     */
    private final Supplier<Reference<E>> supplier;
    /**
     * 对象销毁
     */
    private final Consumer<E> closeFun;

    /**
     * 对象池容量
     */
    private final int capacity;
    /**
     * 最大空闲个数
     */
    private final int maxIdle;

    /**
     * 对象个数
     */
    private final AtomicInteger size;
    /**
     * 空闲个数
     */
    private final AtomicInteger idle;

    /**
     * 使用队列头哨兵
     */
    private final ConcurrentLDNode<Reference<E>> head;
    /**
     * 使用队列尾哨兵
     */
    private final ConcurrentLDNode<Reference<E>> tail;

    public ObjectPool(
            Supplier<E> supplier, Consumer<E> closeFun,
            int capacity, int maxIdle,
            RefType refType, ReferenceQueue<? super E> queue
    ) {
        super(refType, queue);
        // Each object from the caller's supplier is wrapped through getReference, so create and
        // the idle list deal only in references.
        this.supplier = () -> getReference(supplier.get());
        this.closeFun = closeFun;

        this.capacity = capacity;
        this.maxIdle = maxIdle;
        // Both counters start at maxIdle to match the objects pre-built below.
        this.size = new AtomicInteger(maxIdle);
        this.idle = new AtomicInteger(maxIdle);

        this.head = this.tail = ConcurrentLDNode.of(null);
        this.head.next(this.tail);
        this.tail.prev(this.head);
        //预初始化空闲对象
        for (int i = 0; i < maxIdle; i++) {
            this.head.addNext(ConcurrentLDNode.of(this.supplier.get()));
        }
    }

    public ObjectPool(
            Supplier<E> supplier, int maxIdle,
            RefType refType, ReferenceQueue<? super E> queue
    ) {
        // Capacity Integer.MAX_VALUE leaves creation practically unbounded, and the no-op closeFun
        // just drops discarded objects.
        this(supplier, e -> {}, Integer.MAX_VALUE, maxIdle, refType, queue);
    }

    public ObjectPool(Supplier<E> supplier, int maxIdle) {
        this(supplier, maxIdle, RefType.SOFT, null);
    }

    public ObjectPool(Supplier<E> supplier) {
        this(supplier, 64);
    }

    //use

    /**
     * 使用对象池中的对象
     *
     * @param func apply
     * @param <T>  返回值类型
     * @return 返回值
     */
    public <T> T apply(Function<E, T> func) {
        final E e = get();
        T t;
        try {
            t = func.apply(e);
        } finally {
            // The object goes back even when func throws, so a failing call does not lose it from
            // the pool.
            this.release(e);
        }
        return t;
    }

    //get

    /**
     * 获取可用对象
     *
     * @return 对象
     */
    private E get() {
        ConcurrentLDNode<Reference<E>> node;
        // Empty idle list: hand out a newly created object, or null once size has reached
        // capacity.
        if ((node = head.next()) == tail)
            //若没有空闲对象尝试创建
            return this.get0(this.create());

        //CAS弹出节点,失败则重试
        while (!this.poll(node)) {
            // A failed poll leaves the list untouched; wait 500 microseconds, then retry with the
            // current first node.
            this.sleep();
            //队列为空时尝试创建,超出容量返回null
            if ((node = head.next()) == tail)
                return this.get0(this.create());
        }

        // The node has left the list, so idle drops whether or not its object is still alive.
        idle.decrementAndGet();

        //检查引用的有效性
        if (node.val != null && !node.val.isEnqueued() && node.val.get() != null)
            return node.val.get();

        //回收无效引用,尝试产生新对象
        size.decrementAndGet();
        // A collected object stops counting toward size; closeFun still receives the value, which
        // may be null after collection.
        if (node.val != null)
            closeFun.accept(node.val.get());
        return this.get0(this.create());
    }

    //从create返回的节点中提取值
    private E get0(ConcurrentLDNode<Reference<E>> node) {
        // create returns null at capacity, and that null is passed on to the caller of get.
        if (isNull(node)) return null;

        return node.val.get();
    }

    private ConcurrentLDNode<Reference<E>> create() {
        // Cheap check first; the synchronized block repeats it so two threads at size 2 with
        // capacity 3 cannot both create and reach 4.
        if (size.get() >= capacity) return null;

        //当size>=capacity,禁止创建
        synchronized (this) {
            if (size.get() >= capacity) return null;

            size.incrementAndGet();
            return ConcurrentLDNode.of(supplier.get());
        }
    }

    //release

    /**
     * 释放对象
     *
     * @param e 对象
     */
    private void release(E e) {
        if (e == null) return;
        // Keeps the list at most maxIdle long; e.g. with maxIdle 2 and two objects idle, a third
        // release closes its object and lowers size.
        if (idle.get() < maxIdle) {
            idle.incrementAndGet();

            //头插法,最近释放的对象优先被取用
            head.addNext(ConcurrentLDNode.of(getReference(e)));
        } else {
            size.decrementAndGet();
            closeFun.accept(e);
        }
    }

    /**
     * 弹出对象节点
     *
     * @param node 对象节点
     * @return 是否弹出成功
     */
    boolean poll(ConcurrentLDNode<Reference<E>> node) {
        final ConcurrentLDNode<Reference<E>> prev = node.prev();
        final ConcurrentLDNode<Reference<E>> next = node.next();
        // When casNext reports failure nothing else has been changed, and get retries with a fresh
        // head.next().
        if (!prev.casNext(node, next)) {
            return false;
        }
        // The backward link is fixed only after the forward link was swapped successfully.
        next.prev(prev);
        return true;
    }

    void sleep() {
        try {
            TimeUnit.MICROSECONDS.sleep(500L);
        } catch (InterruptedException ignored) {
            // Restores the interrupt flag so callers can still observe it; the retry loop in get
            // keeps going.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * 使用对象池中的对象
     *
     * @param consumer accept
     */
    public void accept(Consumer<E> consumer) {
        this.apply(t -> {
            consumer.accept(t);
            return null;
        });
    }

    @Override
    public int size() {
        return this.size.get();
    }

    @Override
    public void clear() {
        // Closes only the idle objects in the list, lowering both counters for each; objects
        // currently lent out still count in size.
        for (ConcurrentLDNode<Reference<E>> next = head.next(); next != tail; next = next.next()) {
            if (next.val != null) closeFun.accept(next.val.get());
            size.decrementAndGet();
            idle.decrementAndGet();
        }
        // Resets the sentinels so the idle list reads as empty.
        this.head.next(this.tail);
        this.tail.prev(this.head);
    }
}
