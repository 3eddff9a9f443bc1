/*
 * Checks BloomFilter's contract: every added string is reported present, most absent strings are
 * reported absent at about the requested false-positive rate, and a non-positive expected size is
 * refused.
 */
package shz;

import static org.junit.Assert.*;

import org.junit.Test;

public class BloomFilterTest {

    @Test
    public void addedStringsExistAndOthersRarely() {
        BloomFilter filter = BloomFilter.of(0.01, 2000);
        for (int i = 0; i < 2000; i++) filter.add("user-" + i);
        for (int i = 0; i < 2000; i++) assertTrue("user-" + i, filter.exists("user-" + i));
        // A single fixed absent string, so the result is the same on every run for a given
        // hashing.
        assertFalse(filter.exists("someone else"));
    }

    @Test
    public void falsePositiveShareStaysNearRateAskedFor() {
        for (double rate : new double[]{0.01, 0.001}) {
            BloomFilter filter = BloomFilter.of(rate, 2000);
            for (int i = 0; i < 2000; i++) filter.add("in-" + i);
            int falsePositives = 0, tries = 5000;
            for (int i = 0; i < tries; i++) if (filter.exists("out-" + i)) falsePositives++;
            double share = (double) falsePositives / tries;
            // The factor 2.5 leaves room for sampling noise; for rate 0.001 over 5000 tries, up to
            // 12 false positives pass.
            assertTrue("rate " + rate + " gave " + share, share <= 2.5 * rate);
        }
    }

    @Test
    public void filterForOneElementWithTheDefaultRate() {
        // The one-argument form takes only the expected size and uses the default rate.
        BloomFilter one = BloomFilter.of(1);
        one.add("a");
        assertTrue(one.exists("a"));
        assertFalse(one.exists("b"));
    }

    @Test
    public void nonPositiveSizeIsRefused() {
        for (int n : new int[]{0, -5}) {
            try {
                BloomFilter.of(0.01, n);
                fail("n=" + n);
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
