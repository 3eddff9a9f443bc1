/*
 * Checks SyncRequest as a single-value handoff between threads. waitFor blocks until another
 * thread calls reach, and reach returns true only the first time. A value given before waitFor is
 * still returned. Without reach, waitFor throws TimeoutException after at least the given time,
 * and a reach after that returns false.
 */
package shz;

import org.junit.Test;

import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;

public class SyncRequestTest {

    @Test
    public void waitForReturnsResponseReachedLaterByAnotherThread() throws Exception {
        SyncRequest<String> request = SyncRequest.of();
        Thread waiter = Thread.currentThread();
        AtomicBoolean reached = new AtomicBoolean();
        Thread responder = new Thread(() -> {
            long end = System.nanoTime() + SECONDS.toNanos(5);
            while (waiter.getState() != Thread.State.TIMED_WAITING && System.nanoTime() < end) Thread.yield();
            reached.set(request.reach("pong"));
        });
        responder.start();
        try {
            assertEquals("pong", request.waitFor(10, SECONDS));
        } finally {
            // The join is bounded so a stuck responder cannot hang the test.
            responder.join(5000);
        }
        assertTrue(reached.get());
        // A second reach is refused.
        assertFalse(request.reach("again"));
    }

    @Test
    public void reachBeforeWaitForAndTimeout() throws Exception {
        SyncRequest<Integer> early = SyncRequest.of();
        assertTrue(early.reach(7));
        // 8 is ignored, so waitFor returns the first value, 7.
        assertFalse(early.reach(8));
        assertEquals(Integer.valueOf(7), early.waitFor(1, SECONDS));

        SyncRequest<Integer> late = SyncRequest.of();
        long start = System.nanoTime();
        try {
            late.waitFor(50, MILLISECONDS);
            fail("no TimeoutException");
        } catch (TimeoutException expected) {
        }
        // The wait lasted at least the full 50 ms before giving up.
        assertTrue(System.nanoTime() - start >= MILLISECONDS.toNanos(50));
        // After the timeout the request accepts no value.
        assertFalse(late.reach(1));
    }
}
