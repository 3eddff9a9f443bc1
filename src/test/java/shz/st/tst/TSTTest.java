/*
 * Tests LTST against a TreeMap built from the same ten words, each mapped to its upper-case form,
 * and repeats a small getAll check over ITST, JTST, STST and ZTST. The words nest as prefixes,
 * such as s, she, shell, shells and t, the, so lookups, prefix queries and deletes all touch
 * shared paths. JUnit 4 makes a new instance for each test, so the constructor refills both maps
 * and deletes in one test never reach another.
 */
package shz.st.tst;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

import org.junit.Test;

public class TSTTest {
    private static final String[] WORDS = {"she", "sells", "sea", "shells", "by", "the", "shore", "s", "shell", "t"};
    private final TreeMap<String, String> expected = new TreeMap<>();
    private final LTST<String> tst = LTST.of();

    public TSTTest() {
        for (String w : WORDS) {
            tst.put(w.toCharArray(), w.toUpperCase());
            expected.put(w, w.toUpperCase());
        }
    }

    private static <T extends Comparable<T>> List<T> sorted(Iterable<T> it) {
        List<T> list = new ArrayList<>();
        it.forEach(list::add);
        list.sort(null);
        return list;
    }

    private void assertContent() {
        for (String w : WORDS) assertEquals(w, expected.get(w), tst.get(w.toCharArray()));
        // sh and shel lie on paths to keys without being keys, b and zoo are not paths, and shores
        // runs past shore.
        for (String w : new String[]{"sh", "shel", "b", "zoo", "shores"}) assertNull(w, tst.get(w.toCharArray()));
        assertEquals(sorted(expected.values()), sorted(tst.getAll()));
    }

    @Test
    public void putGetPrefixAndChars() {
        assertContent();
        // Only keys below sh count, so s itself is left out.
        assertEquals(Arrays.asList("SHE", "SHELL", "SHELLS", "SHORE"), sorted(tst.getByPrefix("sh".toCharArray())));
        // the prefix word itself is left out
        assertEquals(Arrays.asList("SHELL", "SHELLS"), sorted(tst.getByPrefix("she".toCharArray())));
        assertEquals(Arrays.asList(), sorted(tst.getByPrefix("x".toCharArray())));
        List<String> all = new ArrayList<>(), sh = new ArrayList<>(), two = new ArrayList<>();
        // A null filter with -1 lists every key; only the sorted result is compared, so key order
        // is not checked here.
        tst.getChars(null, -1).forEach(a -> all.add(new String(a)));
        tst.getChars(v -> v.startsWith("SH"), 0).forEach(a -> sh.add(new String(a)));
        // A count of 2 must give two of the four keys the filter accepts.
        tst.getChars(v -> v.startsWith("SH"), 2).forEach(a -> two.add(new String(a)));
        assertEquals(new ArrayList<>(expected.keySet()), sorted(all));
        assertEquals(Arrays.asList("she", "shell", "shells", "shore"), sorted(sh));
        assertEquals(2, two.size());
        assertTrue(sh.containsAll(two));
    }

    @Test
    public void deleteKeepsOtherWords() {
        // zzz and sh are not keys, so their deletes must change nothing, while deleting s must
        // keep she and the rest under it.
        for (String w : new String[]{"shell", "by", "sea", "s", "zzz", "sh", "t"}) {
            tst.delete(w.toCharArray());
            expected.remove(w);
            assertContent();
        }
        // A deleted key can be put back.
        tst.put("by".toCharArray(), "BY");
        expected.put("by", "BY");
        assertContent();
    }

    @Test
    public void getAllIncludesOneCharWordAtRoot() {
        // Two one-character keys, so both values must be found from the root's level.
        char[] a = {'a'}, b = {'b'};
        LTST<String> l = LTST.of();
        l.put(a, "A");
        l.put(b, "B");
        assertEquals(Arrays.asList("A", "B"), sorted(l.getAll()));
        ITST i = ITST.of();
        i.put(a, 1);
        i.put(b, 2);
        assertEquals(Arrays.asList(1, 2), sorted(i.getAll()));
        JTST j = JTST.of();
        j.put(a, 1L);
        j.put(b, 2L);
        assertEquals(Arrays.asList(1L, 2L), sorted(j.getAll()));
        STST s = STST.of();
        s.put(a, (short) 1);
        s.put(b, (short) 2);
        assertEquals(Arrays.asList((short) 1, (short) 2), sorted(s.getAll()));
        ZTST z = ZTST.of();
        z.put(a, false);
        z.put(b, true);
        // Boolean sorts false before true.
        assertEquals(Arrays.asList(false, true), sorted(z.getAll()));
    }
}
