/*
 * Tests Chain. append inserts a node right after the one it is called on and returns it. head and
 * tail reach the ends from any node. doFilter runs every node from the head, passing each result
 * on. doDuty also starts at the head but stops at the first step that returns null.
 */
package shz;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ChainTest {
    private final List<String> calls = new ArrayList<>();

    private Chain<String> step(String name, boolean stop) {
        return new Chain<String>() {
            @Override
            public String execute(String s) {
                calls.add(name);
                // null is the stop signal; otherwise the name is appended, so the result spells
                // the order of execution.
                return stop ? null : s + name;
            }
        };
    }

    @Test
    public void doFilterRunsEveryNodeInOrderFromHead() {
        Chain<String> a = step("a", false), b = step("b", false), c = step("c", false);
        assertSame(c, a.append(c));
        a.append(b); // goes in between a and c
        assertSame(a, c.head());
        assertSame(c, a.tail());
        assertEquals("xabc", b.doFilter("x"));
        assertEquals(Arrays.asList("a", "b", "c"), calls);
    }

    @Test
    public void doDutyStopsAtFirstNull() {
        Chain<String> a = step("a", false);
        a.append(step("b", true)).append(step("c", false));
        // Called on the tail, yet the recorded calls start at a, so execution begins at the head.
        a.tail().doDuty("x");
        Chain<String> d = step("d", true);
        d.append(step("e", false));
        d.doDuty("y");
        assertEquals(Arrays.asList("a", "b", "d"), calls);
    }
}
