/*
 * Moves items from an extract callback, run through CompletableFuture.runAsync, into batched load
 * calls on the calling thread. Both sides share a concurrent queue capped at twice the batch size.
 * They coordinate through a replaceable CountDownLatch and two flags that mark which side is
 * parked in wait0. The producer parks when the queue is full and the loader parks when it is
 * empty.
 */
package shz;

import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Predicate;

public final class EtlHelp {
    /** 构造方法 */
    private EtlHelp() {
        // Always throws, so the class cannot be instantiated, even through reflection.
        throw new IllegalStateException();
    }

    /**
     * 执行,<br>
     * 使用具有流量控制的临时队列加速抽取与加载的速度
     *
     * @param extract   抽取
     * @param load      加载
     * @param predicate 过滤
     * @param fetchSize 每批加载数量
     * @param <T>       泛型
     */
    public static <T> void execute(Consumer<Consumer<T>> extract, Consumer<List<T>> load, Predicate<T> predicate, int fetchSize) {
        Objects.requireNonNull(extract);
        Objects.requireNonNull(load);
        // The upper bound keeps fetchSize << 1 from overflowing. For example, 2000 gives a cap of
        // 4000, while zero, negative or very large sizes leave the queue effectively unbounded.
        int permits = fetchSize > 0 && fetchSize < Integer.MAX_VALUE >> 1
                ? fetchSize << 1
                : Integer.MAX_VALUE;
        Queue<T> queue = new ConcurrentLinkedQueue<>();
        AtomicReference<CountDownLatch> latch = new AtomicReference<>();
        AtomicBoolean waitFrom = new AtomicBoolean();
        AtomicBoolean waitTo = new AtomicBoolean();
        CompletableFuture<Void> future = CompletableFuture.runAsync(() -> {
            try {
                extract.accept(t -> {
                    if (null != predicate && !predicate.test(t)) return;
                    queue.offer(t);
                    // Wakes a parked loader once at least half the cap is queued, for example 2000
                    // of 4000.
                    if (waitTo.get() && queue.size() >= permits >>> 1) latch.get().countDown();
                    while (queue.size() >= permits) wait0(latch, waitFrom, waitTo);
                });
            } catch (Throwable t) {
                throw PRException.of(t);
            } finally {
                // Wakes a parked loader on completion or failure, so it sees the finished future
                // without waiting out its 10 ms slice.
                if (waitTo.get()) latch.get().countDown();
            }
        });
        wait0(latch, waitTo, waitFrom);
        List<T> values = new LinkedList<>();
        // && binds tighter than ||, so the loop runs while extraction is running, or while items
        // remain and batching is on. With fetchSize <= 0 nothing is taken in this loop, and the
        // final drain below loads everything in one call.
        while (!future.isDone() && !future.isCancelled() || fetchSize > 0 && queue.size() > 0) {
            // Releases a parked producer once the queue has fallen to half the cap or less.
            if (waitFrom.get() && queue.size() <= permits >>> 1) latch.get().countDown();
            while (queue.size() > 0 && values.size() < fetchSize) values.add(queue.remove());
            if (values.size() > 0) {
                // The same list is cleared after load returns, so load must copy anything it
                // keeps.
                load.accept(values);
                values.clear();
            } else wait0(latch, waitTo, waitFrom);
        }
        while (queue.size() > 0) values.add(queue.remove());
        if (values.size() > 0) load.accept(values);
        // handle yields the CompletionException wrapping the failure thrown by the extract task,
        // and getCause unwraps it; this happens only after the queued items have been loaded.
        if (future.isCompletedExceptionally()) throw PRException.of(future.handle((v, e) -> e.getCause()).join());
    }

    /**
     * 等待唤醒
     *
     * @param latch 容器
     * @param wait  当前方是否等待
     * @param down  对方是否等待
     */
    private static void wait0(AtomicReference<CountDownLatch> latch, AtomicBoolean wait, AtomicBoolean down) {
        if (down.get()) latch.get().countDown();
        // A fresh single-count latch means a countDown made before this point cannot end the wait
        // that follows.
        latch.set(new CountDownLatch(1));
        try {
            wait.set(true);
            // The wait is bounded to 10 ms, so a missed wake-up only delays the caller, which then
            // rechecks its loop condition.
            latch.get().await(10, TimeUnit.MILLISECONDS);
            wait.set(false);
        } catch (InterruptedException e) {
            // On interrupt the flag is cleared, a 500 µs pause is taken, and the interrupt status
            // is restored for the caller.
            wait.set(false);
            try {
                TimeUnit.MICROSECONDS.sleep(500);
            } catch (InterruptedException ex) {
            }
            Thread.currentThread().interrupt();
        }
    }

    /**
     * 执行,<br>
     * 使用具有流量控制的临时队列加速抽取与加载的速度
     *
     * @param extract   抽取
     * @param load      加载
     * @param predicate 过滤
     * @param <T>       泛型
     */
    public static <T> void execute(Consumer<Consumer<T>> extract, Consumer<List<T>> load, Predicate<T> predicate) {
        execute(extract, load, predicate, 2000);
    }
}
