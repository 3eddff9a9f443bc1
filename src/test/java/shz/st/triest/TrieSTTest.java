/*
 * Tests ITrieST, a trie over a given alphabet with int values, and JTrieST, which holds long
 * values, covering put, get, value replacement, prefix lookup, ordered key listing with a value
 * filter and a count, refusal of bad keys, and the empty word. sorted is used where the tests do
 * not fix the order of values, and strings keeps iteration order where key order is asserted.
 */
package shz.st.triest;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class TrieSTTest {
    private static <T extends Comparable<T>> List<T> sorted(Iterable<T> it) {
        List<T> list = new ArrayList<>();
        it.forEach(list::add);
        // A null comparator sorts by natural order.
        list.sort(null);
        return list;
    }

    private static List<String> strings(Iterable<char[]> it) {
        List<String> list = new ArrayList<>();
        it.forEach(a -> list.add(new String(a)));
        return list;
    }

    @Test
    public void putGetAndPrefixOverAlphabet() {
        ITrieST trie = ITrieST.of("abc".toCharArray());
        String[] keys = {"cab", "ab", "abc", "b", "ca", "abca", "ab"};
        // Each key's value is its index, so the repeated ab ends with 6.
        for (int i = 0; i < keys.length; i++) trie.put(keys[i].toCharArray(), i);
        // ab was put twice: 6 replaced 1
        String[] found = {"cab", "ab", "abc", "b", "ca", "abca"};
        Integer[] vals = {0, 6, 2, 3, 4, 5};
        for (int i = 0; i < found.length; i++) assertEquals(vals[i], trie.get(found[i].toCharArray()));
        // a and c are only prefixes of keys, cc is not a path at all, and abcab runs past the
        // longest key.
        for (String k : new String[]{"a", "c", "cc", "abcab"}) assertNull(k, trie.get(k.toCharArray()));
        assertEquals(Arrays.asList(0, 2, 3, 4, 5, 6), sorted(trie.getAll()));
        // the prefix word itself is left out
        assertEquals(Arrays.asList(2, 5), sorted(trie.getByPrefix("ab".toCharArray())));
        assertEquals(Arrays.asList(0, 4), sorted(trie.getByPrefix("c".toCharArray())));
        // An empty result, not null, for a prefix with no keys below it.
        assertEquals(Arrays.asList(), sorted(trie.getByPrefix("cc".toCharArray())));
        // keys come in alphabet order
        assertEquals(Arrays.asList("ab", "abc", "abca", "b", "ca", "cab"), strings(trie.getChars(null, 0)));
        // The filter tests values: ab (6), abca (5), b (3) and ca (4) pass, while abc (2) and cab
        // (0) fail.
        assertEquals(Arrays.asList("ab", "abca", "b", "ca"), strings(trie.getChars(v -> v >= 3, 0)));
        // A count of 2 keeps the first two passing keys in alphabet order.
        assertEquals(Arrays.asList("ab", "abca"), strings(trie.getChars(v -> v >= 3, 2)));
    }

    @Test
    public void keyOutsideAlphabetOrNullIsRefused() {
        ITrieST trie = ITrieST.of("abc".toCharArray());
        trie.put("ab".toCharArray(), 1);
        // d is outside the alphabet; the last check below shows the failed put stored nothing.
        assertThrows(IllegalArgumentException.class, () -> trie.put("abd".toCharArray(), 2));
        assertThrows(IllegalArgumentException.class, () -> trie.get("z".toCharArray()));
        assertThrows(NullPointerException.class, () -> trie.put(null, 2));
        assertThrows(NullPointerException.class, () -> trie.get((char[]) null));
        assertEquals(Arrays.asList(1), sorted(trie.getAll()));
    }

    @Test
    public void getAllIncludesTheEmptyWord() {
        ITrieST trie = ITrieST.of("tgca".toCharArray());
        trie.put("ac".toCharArray(), 1);
        trie.put("g".toCharArray(), 2);
        trie.put(new char[0], 673);
        assertEquals(Arrays.asList(1, 2, 673), sorted(trie.getAll()));
        // As with other prefixes, the empty prefix leaves out its own word, so 673 is missing
        // here.
        assertEquals(Arrays.asList(1, 2), sorted(trie.getByPrefix(new char[0])));
        JTrieST longs = JTrieST.of("ab".toCharArray());
        longs.put(new char[0], 7L);
        assertEquals(Arrays.asList(7L), sorted(longs.getAll()));
    }
}
