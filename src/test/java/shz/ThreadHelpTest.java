/*
 * Checks the pools ThreadHelp.getExecutor builds from a TPConfig: thread names "<name> - n",
 * daemon flag, core and maximum sizes, keep-alive, queue and rejection handler. It also checks
 * lookup of live threads by name and id. The rest covers PerpetualExecutor, whose loop consumes
 * while acceptable holds, waits when it does not, wakes on awaken, and ends on stop or when
 * stoppable returns true. Every executor added to pools is shut down after each test, and all must
 * terminate within 5 seconds.
 */
package shz;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;
import static shz.ThreadHelp.TPConfig;
import static shz.ThreadHelp.TPType.*;

public class ThreadHelpTest {
    /**
     * Twice the CPU count, the default size shown by the fixed and cached pools.
     */
    private static final int CPUS2 = Runtime.getRuntime().availableProcessors() << 1;
    private final List<ExecutorService> pools = new ArrayList<>();

    @After
    public void shutdown() throws InterruptedException {
        for (ExecutorService p : pools) p.shutdownNow();
        for (ExecutorService p : pools) assertTrue(p.awaitTermination(5, SECONDS));
    }

    private <T extends ExecutorService> T pool(TPConfig config) {
        T e = ThreadHelp.getExecutor(config);
        pools.add(e);
        return e;
    }

    private static Thread runOn(ExecutorService e) throws Exception {
        // Returns the worker thread that ran the task.
        return e.submit(Thread::currentThread).get(5, SECONDS);
    }

    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Polls every 5 ms and fails once 5 seconds pass.
        for (long end = System.nanoTime() + SECONDS.toNanos(5); !condition.getAsBoolean(); Thread.sleep(5))
            assertTrue("timed out", System.nanoTime() < end);
    }

    @Test
    public void fixedPoolRunsTaskOnNamedDaemonThreadFoundByNameAndId() throws Exception {
        ThreadPoolExecutor e = pool(TPConfig.of("fx").corePoolSize(2).maximumPoolSize(3).daemon(true));
        Thread t = runOn(e);
        // Thread numbering starts at 1.
        assertEquals("fx - 1", t.getName());
        assertTrue(t.isDaemon());
        assertEquals(2, e.getCorePoolSize());
        assertEquals(3, e.getMaximumPoolSize());
        assertSame(t, ThreadHelp.getThreadByName("fx - 1"));
        assertSame(t, ThreadHelp.getThreadById(t.getId()));
        // Only one task was submitted, so only the first thread exists.
        assertNull(ThreadHelp.getThreadByName("fx - 2"));
        assertNull(ThreadHelp.getThreadByName(" "));
        // 0 is not the id of any live thread.
        assertNull(ThreadHelp.getThreadById(0));
    }

    @Test
    public void eachPoolTypeAppliesItsSizes() throws Exception {
        // fixed pool defaults: 2 * cpus threads, bounded queue of max << 10
        ThreadPoolExecutor fixed = pool(TPConfig.of("fd").maximumPoolSize(1));
        // The requested maximum of 1 is below the default core of twice the CPUs, so the maximum
        // ends up equal to the core.
        assertEquals(CPUS2, fixed.getCorePoolSize());
        assertEquals(CPUS2, fixed.getMaximumPoolSize());
        // An empty queue's remaining capacity is its bound; with 8 CPUs that is 16 << 10 = 16384.
        assertEquals(CPUS2 << 10, fixed.getQueue().remainingCapacity());

        ThreadPoolExecutor cached = pool(TPConfig.of("ca").tpType(CACHED_THREAD_POOL));
        Thread ca = runOn(cached);
        assertEquals("ca - 1", ca.getName());
        assertFalse(ca.isDaemon());
        assertEquals(0, cached.getCorePoolSize());
        assertEquals(CPUS2, cached.getMaximumPoolSize());
        assertEquals(60, cached.getKeepAliveTime(SECONDS));
        // A SynchronousQueue holds nothing, so each task goes straight to a thread or starts a new
        // one.
        assertTrue(cached.getQueue() instanceof SynchronousQueue);
        cached = pool(TPConfig.of("cb").tpType(CACHED_THREAD_POOL).corePoolSize(CPUS2 + 1));
        assertEquals(CPUS2 + 1, cached.getMaximumPoolSize()); // no less than the core size

        ScheduledThreadPoolExecutor scheduled = pool(TPConfig.of("sc").tpType(SCHEDULED_THREAD_POOL)
                .corePoolSize(2).maximumPoolSize(4));
        // Even a task delayed by 1 ms runs on "sc - 1".
        assertEquals("sc - 1", scheduled.schedule(Thread::currentThread, 1, MILLISECONDS).get(5, SECONDS).getName());
        assertEquals(2, scheduled.getCorePoolSize());
        assertEquals(4, scheduled.getMaximumPoolSize());

        // single scheduled: the wrapped pool gets the given maximum and handler (which meets tasks after shutdown)
        List<Runnable> rejected = new CopyOnWriteArrayList<>();
        ScheduledExecutorService single = pool(TPConfig.of("ss").tpType(SINGLE_THREAD_SCHEDULED_EXECUTOR)
                .maximumPoolSize(3).handler((r, ex) -> rejected.add(r)));
        assertEquals("ss - 1", single.schedule(Thread::currentThread, 1, MILLISECONDS).get(5, SECONDS).getName());
        // Reads the wrapped pool from a field named "e" by reflection.
        ThreadPoolExecutor inner = AccessibleHelp.getField(single, f -> "e".equals(f.getName()));
        assertEquals(3, inner.getMaximumPoolSize());
        single.shutdown();
        // After shutdown, a new task goes to the handler instead of throwing.
        single.schedule(() -> { }, 1, MILLISECONDS);
        assertEquals(1, rejected.size());
    }

    @Test
    public void scheduledPoolKeepsAliveInTheGivenUnit() {
        ScheduledThreadPoolExecutor e = pool(TPConfig.of("ka").tpType(SCHEDULED_THREAD_POOL).corePoolSize(1)
                .keepAliveTime(2).unit(SECONDS));
        // Keep-alive 2 given in SECONDS reads back as 2 seconds, so the unit is honoured.
        assertEquals(2, e.getKeepAliveTime(SECONDS));
    }

    @Test
    public void singleThreadExecutorUsesGivenQueueAndHandler() throws Exception {
        BlockingQueue<Runnable> queue = new ArrayBlockingQueue<>(1);
        List<Runnable> rejected = new CopyOnWriteArrayList<>();
        ExecutorService e = pool(TPConfig.of("st").tpType(SINGLE_THREAD_EXECUTOR).workQueue(queue)
                .handler((r, ex) -> rejected.add(r)));
        CountDownLatch started = new CountDownLatch(1), release = new CountDownLatch(1);
        List<Thread> ran = new CopyOnWriteArrayList<>();
        e.execute(() -> {
            ran.add(Thread.currentThread());
            started.countDown();
            try {
                release.await(5, SECONDS);
            } catch (InterruptedException ignored) {
            }
        });
        // Waits until the only thread is busy, so the next task has to queue.
        assertTrue(started.await(5, SECONDS));
        Runnable queued = () -> { }, overflow = () -> { };
        e.execute(queued);
        // The queue's one slot holds the second task.
        assertEquals(Collections.singletonList(queued), new ArrayList<>(queue));
        e.execute(overflow);
        // The third task finds the thread busy and the queue full, so the handler gets it.
        assertEquals(Collections.singletonList(overflow), rejected);
        release.countDown();
        // ran already holds the thread, because it was added before started counted down.
        assertEquals("st - 1", ran.get(0).getName());
    }

    /**
     * A test consumer: acceptable while the queue has items, consumes one item per call, sleeps
     * and delays zero, and stoppable returns the value fixed in the constructor.
     */
    static class Drain extends PerpetualExecutor<BlockingQueue<Integer>> {
        final List<Integer> got = new CopyOnWriteArrayList<>();
        final boolean stoppable;

        Drain(String name, boolean stoppable) {
            super(name);
            this.stoppable = stoppable;
        }

        @Override
        protected boolean acceptable(BlockingQueue<Integer> q) {
            return !q.isEmpty();
        }

        @Override
        protected void consumer(BlockingQueue<Integer> q) {
            got.add(q.poll());
        }

        @Override
        protected long sleepMillis(BlockingQueue<Integer> q) {
            return 0;
        }

        @Override
        protected long delayMillis(BlockingQueue<Integer> q) {
            return 0;
        }

        @Override
        protected boolean stoppable(BlockingQueue<Integer> q) {
            return stoppable;
        }

        ExecutorService executor() {
            // Reads the private executor by reflection so the test can shut it down.
            return AccessibleHelp.getField(this, f -> "executor".equals(f.getName()));
        }
    }

    @Test
    public void perpetualExecutorConsumesWaitsResumesAndStops() throws Exception {
        Drain d = new Drain("pe", false);
        pools.add(d.executor());
        BlockingQueue<Integer> q = new LinkedBlockingQueue<>(Arrays.asList(1, 2, 3));
        d.execute(q);
        assertFalse(d.isStop());
        waitUntil(() -> d.got.size() == 3);
        Thread consumer = ThreadHelp.getThreadByName("pe - 1");
        // Once the queue is empty and acceptable is false, the consumer thread waits.
        waitUntil(() -> consumer.getState() == Thread.State.WAITING);
        q.add(4);
        // 200 ms would let a polling loop pick up 4 if it polled.
        Thread.sleep(200);
        assertEquals(Arrays.asList(1, 2, 3), d.got); // waits, not polling, until awakened
        // awaken wakes the waiting loop for this queue.
        d.awaken(q);
        waitUntil(() -> d.got.size() == 4);
        assertEquals(Arrays.asList(1, 2, 3, 4), d.got);
        d.stop();
        assertTrue(d.isStop());
        d.executor().shutdown();
        // Termination is possible only once the loop has returned after stop.
        assertTrue(d.executor().awaitTermination(5, SECONDS)); // run has returned
    }

    @Test
    public void perpetualExecutorEveryExecuteStartsAndStoppableEndsIt() throws Exception {
        for (int i = 0; i < 50; i++) { // execute's start raced run's lock: run could give up before consuming
            Drain d = new Drain("ps" + i, true);
            pools.add(d.executor());
            // After both items are consumed, stoppable returns true and ends the loop, which sets
            // isStop.
            d.execute(new LinkedBlockingQueue<>(Arrays.asList(i, -i)));
            waitUntil(d::isStop);
            // Both items are consumed in order before the loop ends.
            assertEquals(Arrays.asList(i, -i), d.got);
        }
    }

    @Test
    public void perpetualExecutorKeepsAStopThatArrivesDuringStoppable() throws Exception {
        CountDownLatch checking = new CountDownLatch(1);
        Drain d = new Drain("pk", false) {
            @Override
            protected boolean stoppable(BlockingQueue<Integer> q) {
                // Signals that the loop is inside stoppable; the 200 ms sleep leaves time for
                // stop() to arrive during the check.
                checking.countDown();
                try {
                    Thread.sleep(200);
                } catch (InterruptedException ignored) {
                }
                return false;
            }
        };
        pools.add(d.executor());
        d.execute(new LinkedBlockingQueue<>());
        assertTrue(checking.await(5, SECONDS));
        // stop lands while stoppable is sleeping, and the false it then returns must not undo the
        // stop.
        d.stop();
        d.executor().shutdown();
        assertTrue(d.executor().awaitTermination(5, SECONDS)); // run has returned
        // Still reported as stopped after the loop has returned.
        assertTrue(d.isStop());
    }
}
