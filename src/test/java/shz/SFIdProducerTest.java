/*
 * Checks SFIdProducer ids. 20000 consecutive ids strictly increase, analyze recovers the worker
 * and datacenter ids, and the time bits fall between the clock readings taken before and after.
 * The second test checks that both ids must lie in 0 to 31, that 31 round-trips, and that a last
 * timestamp in the future makes next throw.
 */
package shz;

import static org.junit.Assert.*;

import org.junit.Test;

public class SFIdProducerTest {

    @Test
    public void idsIncreaseAndCarryWorkerAndDatacenter() {
        SFIdProducer producer = new SFIdProducer(new SFIdProducer.IdInfo(7, 19));
        long before = System.currentTimeMillis();
        // Starting at Long.MIN_VALUE lets the first id pass the check.
        long prev = Long.MIN_VALUE;
        // more than 4096 ids, so the 12-bit sequence overflows within a millisecond at least once
        for (int i = 0; i < 20000; i++) {
            long id = producer.next();
            assertTrue("id " + i + " not above the one before", id > prev);
            prev = id;
        }
        long after = System.currentTimeMillis();
        SFIdProducer.IdInfo info = producer.analyze(prev);
        assertEquals(7, info.getWorkerId());
        assertEquals(19, info.getDatacenterId());
        // the top bits hold milliseconds since 2020-11-08T00:00+08:00
        long millis = (prev >>> 22) + 1604764800000L;
        // The range allows one millisecond past the later reading.
        assertTrue(millis >= before && millis <= after + 1);
    }

    @Test
    public void outOfRangeIdsAndClockGoingBackAreRefused() {
        // 32 is the first value beyond 5 bits; -1 is below the range.
        long[][] bad = {{32, 0}, {-1, 0}, {0, 32}, {0, -1}};
        for (long[] b : bad) {
            try {
                new SFIdProducer(new SFIdProducer.IdInfo(b[0], b[1]));
                fail(b[0] + "," + b[1]);
            } catch (IllegalArgumentException expected) {
            }
        }
        SFIdProducer edge = new SFIdProducer(new SFIdProducer.IdInfo(31, 31));
        SFIdProducer.IdInfo max = edge.analyze(edge.next());
        assertEquals(31, max.getWorkerId());
        assertEquals(31, max.getDatacenterId());

        SFIdProducer producer = new SFIdProducer(new SFIdProducer.IdInfo(1, 1));
        // A last timestamp a minute ahead makes the current clock look earlier than the last id.
        producer.setLastTimestamp(System.currentTimeMillis() + 60_000);
        try {
            producer.next();
            fail("clock moved backwards");
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage().startsWith("Clock moved backwards"));
        }
    }
}
