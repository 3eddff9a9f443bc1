/*
 * Tests IArrayQueue against an ArrayDeque kept as a model, checking order, size and head after
 * every offer and poll. It also checks removeTail across the end of the ring and the order kept by
 * LLinkedQueue, JLinkedQueue and LLinkedStack.
 */
package shz.queue;

import static org.junit.Assert.*;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import shz.stack.LLinkedStack;

public class QueueTest {
    private static <T> List<T> list(Iterable<T> it) {
        List<T> list = new ArrayList<>();
        it.forEach(list::add);
        return list;
    }

    /**
     * head is compared only when the model is non-empty.
     */
    private static void assertSameQueue(ArrayDeque<Integer> expected, IArrayQueue q) {
        assertEquals(new ArrayList<>(expected), list(q));
        assertEquals(expected.size(), q.size());
        if (!expected.isEmpty()) assertEquals((int) expected.peekFirst(), q.head());
    }

    @Test
    public void arrayQueueGrowsWrapsAndShrinksInFifoOrder() {
        IArrayQueue q = IArrayQueue.of();
        ArrayDeque<Integer> expected = new ArrayDeque<>();
        int next = 0, peak = 0;
        // {offers, polls}: fill, wrap the ring, grow while wrapped, grow past 64, shrink, refill
        int[][] rounds = {{8, 5}, {5, 0}, {1, 0}, {100, 0}, {0, 60}, {20, 69}, {3, 0}};
        for (int[] r : rounds) {
            for (int i = 0; i < r[0]; i++) {
                q.offer(next);
                expected.offerLast(next++);
                assertSameQueue(expected, q);
                // peak records the largest backing array reached.
                peak = Math.max(peak, q.capacity);
            }
            for (int i = 0; i < r[1]; i++) {
                assertEquals((int) expected.pollFirst(), q.poll());
                assertSameQueue(expected, q);
            }
        }
        // Trace: 8-5=3, +5=8, +1=9, +100=109 queued at the top.
        assertTrue(peak > 100);
        // Then 109-60=49, +20=69, -69=0, +3=3 elements are left, so the ring must have shrunk.
        assertTrue(q.capacity < 10); // shrank back
    }

    @Test
    public void removeTailDropsLastAlsoAcrossRingEnd() {
        // Starts at capacity 3, so one poll followed by one offer wraps the tail.
        IArrayQueue q = IArrayQueue.of(3);
        for (int i = 1; i <= 3; i++) q.offer(i);
        assertEquals(1, q.poll());
        q.offer(4); // tail wraps to slot 0
        // This removes the 4 in slot 0, stepping the tail back across the ring's end.
        q.removeTail();
        assertEquals(Arrays.asList(2, 3), list(q));
        // The next removeTail drops 3, and 5 then takes its place.
        q.removeTail();
        q.offer(5);
        assertEquals(Arrays.asList(2, 5), list(q));
        assertEquals(2, q.size());
    }

    @Test
    public void linkedQueuesAndStackKeepOrder() {
        LLinkedQueue<String> lq = LLinkedQueue.of();
        assertTrue(lq.isEmpty());
        for (String s : new String[]{"x", "y", "z"}) lq.offer(s);
        assertEquals(Arrays.asList("x", "y", "z"), list(lq));
        assertEquals(3, lq.size());
        JLinkedQueue jq = JLinkedQueue.of();
        for (long v : new long[]{7, -1, 3}) jq.offer(v);
        assertEquals(Arrays.asList(7L, -1L, 3L), list(jq));
        LLinkedStack<String> st = LLinkedStack.of();
        // A stack gives items back in reverse push order.
        for (String s : new String[]{"x", "y", "z"}) st.push(s);
        assertEquals("z", st.pop());
        st.push("w");
        assertEquals(3, st.size());
        assertEquals(Arrays.asList("w", "y", "x"), Arrays.asList(st.pop(), st.pop(), st.pop()));
    }
}
