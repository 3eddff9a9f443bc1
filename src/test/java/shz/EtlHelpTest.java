/*
 * Tests EtlHelp.execute, which takes an extractor that pushes items into a consumer, a loader of
 * batches, an optional filter and a batch size. Each run happens on a daemon thread with a 10 s
 * limit, so a deadlock fails the test instead of hanging the build, and shutdownNow interrupts a
 * stuck worker. check requires every batch to be non-empty and no larger than fetchSize, and the
 * batches together to hold exactly the filtered items.
 */
package shz;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;

public class EtlHelpTest {

    /** Runs EtlHelp.execute over 0..n-1 keeping i % 3 != 0, bounded in time; returns the loaded batches. */
    private static List<List<Integer>> etl(int n, int fetchSize) throws Exception {
        // Copy-on-write because the loader may add to the list from a thread other than the one
        // that reads it.
        List<List<Integer>> batches = new CopyOnWriteArrayList<>();
        ExecutorService runner = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "etl-test");
            t.setDaemon(true);
            return t;
        });
        try {
            runner.submit(() -> EtlHelp.<Integer>execute(extract -> {
                for (int i = 0; i < n; i++) extract.accept(i);
            }, batch -> batches.add(new ArrayList<>(batch)), i -> i % 3 != 0, fetchSize)).get(10, SECONDS);
        } catch (TimeoutException e) {
            fail("hung after loading " + batches.stream().mapToInt(List::size).sum() + " items");
        } finally {
            runner.shutdownNow();
        }
        return batches;
    }

    private static void check(int n, int fetchSize, List<List<Integer>> batches) {
        List<Integer> all = new ArrayList<>();
        for (List<Integer> b : batches) {
            assertTrue("batch of " + b.size(), !b.isEmpty() && b.size() <= fetchSize);
            all.addAll(b);
        }
        Collections.sort(all);
        assertEquals(IntStream.range(0, n).filter(i -> i % 3 != 0).boxed().collect(Collectors.toList()), all);
    }

    @Test
    public void loadsFilteredItemsInBatches() throws Exception {
        List<List<Integer>> batches = etl(10, 2);
        check(10, 2, batches);
        List<Integer> got = new ArrayList<>();
        batches.forEach(got::addAll);
        // Of 0..9, the filter drops 0, 3, 6 and 9, leaving 1, 2, 4, 5, 7, 8 in three batches of
        // two.
        assertEquals(Arrays.asList(1, 2, 4, 5, 7, 8), got); // one extractor, one loader: order kept
    }

    @Test
    public void neverHangs() throws Exception {
        // A batch size far above the item count exercises the final partial batch, and many small
        // batches over 100000 items exercise the hand-off between extract and load; twenty
        // repetitions raise the chance of hitting a timing-dependent hang.
        for (int run = 0; run < 20; run++) check(5, 2000, etl(5, 2000));
        for (int run = 0; run < 20; run++) check(100_000, 100, etl(100_000, 100));
    }

    @Test(timeout = 10_000)
    public void extractFailureReachesTheCallerAfterTheLoad() {
        List<Integer> loaded = new CopyOnWriteArrayList<>();
        PRException e = assertThrows(PRException.class, () -> EtlHelp.<Integer>execute(extract -> {
            for (int i = 0; i < 5; i++) extract.accept(i);
            throw new IllegalStateException("source broke");
        }, loaded::addAll, null, 2));
        assertEquals("source broke", e.getCause().getMessage());
        // All five items extracted before the failure are still loaded, and the thrown exception
        // keeps the original one as its cause.
        assertEquals(Arrays.asList(0, 1, 2, 3, 4), loaded);
    }
}
