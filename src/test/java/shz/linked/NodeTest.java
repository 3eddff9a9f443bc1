/*
 * Tests the linked nodes: the singly linked ConcurrentJSNode of longs and ConcurrentLSNode of any
 * type, the doubly linked ConcurrentJDNode, and the DNode default search and loop methods. The
 * vals and walk helpers collect values along next or prev links, so a whole chain can be compared
 * with one expected list. Walking back from the tail must give the same list as walking forward
 * from the head.
 */
package shz.linked;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class NodeTest {
    private static List<Object> vals(SNode n) {
        List<Object> list = new ArrayList<>();
        // Each node is cast to its own class to read val.
        for (; n != null; n = n.next()) list.add(n instanceof ConcurrentJSNode ? ((ConcurrentJSNode) n).val : ((ConcurrentLSNode<?>) n).val);
        return list;
    }

    private static List<Long> walk(ConcurrentJDNode n, boolean forward) {
        List<Long> list = new ArrayList<>();
        // Backward walks insert at index 0, so both directions give the list in forward order.
        for (; n != null; n = forward ? n.next() : n.prev()) list.add(forward ? list.size() : 0, n.val);
        return list;
    }

    @Test
    public void singlyLinkedNodesAddPollAndCas() {
        ConcurrentJSNode head = ConcurrentJSNode.of(1);
        // Adding several values returns the last new node.
        ConcurrentJSNode last = head.addNext(2L, 3L);
        head.addNext(9); // right after the current node
        // Trace: the current node takes 0 and its old value 1 moves to a new node after it, so
        // head stays first; with two values, as in the next line, head ends up holding 6 before 5.
        assertSame(head, head.addPrev(0)); // the current node now holds the new value in front
        assertSame(head, head.addPrev(5L, 6L));
        assertEquals(Arrays.asList(6L, 5L, 0L, 1L, 9L, 2L, 3L), vals(head));
        // Polling a node with a next drops its value, and the following values move up.
        head.poll(); // drops the current value
        // With no next node, the value is cleared to 0 for longs (null for ConcurrentLSNode) and
        // the node stays.
        last.poll(); // no next: the value is cleared
        assertEquals(Arrays.asList(5L, 0L, 1L, 9L, 2L, 0L), vals(head));
        // casVal sets the value only when the current value equals the first argument; head holds
        // 5 at this point.
        assertFalse(head.casVal(4, 7));
        assertTrue(head.casVal(5, 7));
        assertEquals(7L, vals(head).get(0));

        ConcurrentLSNode<String> h = ConcurrentLSNode.of("b");
        ConcurrentLSNode<String> l = h.addNext("c", "d");
        assertSame(h, h.addPrev("a"));
        assertEquals(Arrays.asList("a", "b", "c", "d"), vals(h));
        h.poll();
        l.poll();
        assertEquals(Arrays.asList("b", "c", null), vals(h));
        assertFalse(h.casVal("x", "y"));
        assertTrue(h.casVal("b", "y"));
        assertEquals("y", h.val);
    }

    @Test
    public void doublyLinkedNodeAddPollAndWalks() {
        ConcurrentJDNode zero = ConcurrentJDNode.of(0);
        ConcurrentJDNode tail = zero.addNext(1L, 2L);
        ConcurrentJDNode head = zero.addPrev(-1L, -2L);
        // The given node is linked in right after zero and returned.
        ConcurrentJDNode five = zero.addNext(ConcurrentJDNode.of(5));
        assertEquals(Arrays.asList(-2L, -1L, 0L, 5L, 1L, 2L), walk(head, true));
        assertEquals(walk(head, true), walk(tail, false));
        // Removing a middle node relinks both directions, as the backward walk checks.
        zero.poll();
        assertEquals(Arrays.asList(-2L, -1L, 5L, 1L, 2L), walk(head, true));
        assertEquals(walk(head, true), walk(tail, false));
        head.poll();
        tail.poll();
        // After the end nodes are polled, five's neighbours are the new ends.
        ConcurrentJDNode first = five.prev(), one = five.next();
        assertEquals(Arrays.asList(-1L, 5L, 1L), walk(first, true));
        assertEquals(Arrays.asList(-1L, 5L, 1L), walk(one, false));
        assertTrue(first.casVal(-1, 4));

        // DNode defaults
        assertSame(five, first.findNext(n -> ((ConcurrentJDNode) n).val == 5));
        assertNull(first.findNext(n -> ((ConcurrentJDNode) n).val > 9));
        assertSame(first, one.findPrev(n -> ((ConcurrentJDNode) n).val == 4));
        List<Long> seen = new ArrayList<>();
        // forEachNext stops when the predicate returns true: it adds 4, then 5, and stops there.
        first.forEachNext(n -> seen.add(((ConcurrentJDNode) n).val) && ((ConcurrentJDNode) n).val == 5);
        // This predicate is always false, so the loop visits every node back to the first: 1, 5,
        // 4.
        one.forEachPrev(n -> !seen.add(((ConcurrentJDNode) n).val));
        assertEquals(Arrays.asList(4L, 5L, 1L, 5L, 4L), seen);
    }
}
