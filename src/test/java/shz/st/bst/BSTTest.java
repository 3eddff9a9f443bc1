/*
 * Checks an Integer-keyed BST by mirroring every change in a TreeMap and comparing the tree's
 * ordered queries against it, and checks LWBST merges of sorted lists. tree builds a seven-key
 * fixture in both maps, and agree sweeps positions -1 to 301, comparing keys, min, max, select,
 * get, floor, ceil and range counts and keys. Each test calls agree after its puts or deletes, and
 * the random test uses a fixed seed so a failing run repeats exactly.
 */
package shz.st.bst;

import org.junit.Test;

import java.util.*;
import java.util.function.Supplier;

import static org.junit.Assert.*;

public class BSTTest {

    /** Put in this order, the tree is 50 over 20 (10, 30) and 80 (70, 90); m gets the same pairs. */
    static BST<Integer, Integer> tree(TreeMap<Integer, Integer> m) {
        // BST.of takes the first pair; every later key goes in through put, in the order that
        // gives the shape described above.
        BST<Integer, Integer> t = BST.of(50, 500);
        m.put(50, 500);
        for (int k : new int[]{20, 80, 10, 30, 70, 90}) {
            t.put(k, k * 10);
            m.put(k, k * 10);
        }
        return t;
    }

    /**
     * Keeps iteration order, so comparing with m's key list also checks that the tree yields its
     * keys ascending.
     */
    static <T> List<T> list(Iterable<T> it) {
        List<T> l = new ArrayList<>();
        for (T e : it) l.add(e);
        return l;
    }

    /** Every query of t, at and between its keys and outside their range, against the sorted copy m. */
    static void agree(BST<Integer, Integer> t, TreeMap<Integer, Integer> m, String when) {
        List<Integer> sorted = list(m.keySet());
        assertEquals(when, sorted, list(t.keys()));
        assertEquals(when, Arrays.asList(m.size(), m.isEmpty(), m.isEmpty() ? null : m.firstKey(), m.isEmpty() ? null : m.lastKey()),
                Arrays.asList(t.size(), t.isEmpty(), t.min(), t.max()));
        // select is 1-based: select(1) is the smallest key and select(size + 1) must be null; on
        // an empty tree only k = 1 is tried.
        for (int k = 1; k <= sorted.size() + 1; k++)
            assertEquals(when + " select " + k, k <= sorted.size() ? sorted.get(k - 1) : null, t.select(k));
        // From -1 to 301 covers positions below the smallest key, every key the random test can
        // use (0 to 299) and positions above the largest, and p + 25 gives windows holding several
        // keys.
        for (int p = -1; p <= 301; p++) {
            assertEquals(when + " at " + p, m.get(p), t.get(p));
            // floor, ceil, sizeLe, sizeGe, keysLe, keysGe at p; size and keys of [p, p] and [p, p + 25]
            assertEquals(when + " at " + p, Arrays.asList(m.floorKey(p), m.ceilingKey(p), m.headMap(p, true).size(), m.tailMap(p, true).size(),
                    list(m.headMap(p, true).keySet()), list(m.tailMap(p, true).keySet()), m.subMap(p, true, p, true).size(),
                    list(m.subMap(p, true, p, true).keySet()), m.subMap(p, true, p + 25, true).size(), list(m.subMap(p, true, p + 25, true).keySet())),
                    Arrays.asList(t.floor(p), t.ceil(p), t.sizeLe(p), t.sizeGe(p), list(t.keysLe(p)), list(t.keysGe(p)),
                            t.size(p, p), list(t.keys(p, p)), t.size(p, p + 25), list(t.keys(p, p + 25))));
        }
    }

    @Test
    public void putOutOfOrderThenQueriesAgreeWithSortedKeys() {
        TreeMap<Integer, Integer> m = new TreeMap<>();
        BST<Integer, Integer> t = tree(m);
        // Re-putting 30 replaces its value, so the size stays 7.
        t.put(30, 31);
        m.put(30, 31);
        agree(t, m, "");
        // Depth counts levels: the root, then 20 or 80, then the leaves give 3; 95 goes below 90
        // and adds a fourth.
        assertEquals(3, t.depth());
        t.put(95, 950);
        assertEquals(4, t.depth());
        // A range whose low end is above its high end must throw rather than count as empty.
        assertThrows(IllegalArgumentException.class, () -> t.size(30, 20));
        assertThrows(IllegalArgumentException.class, () -> t.keys(30, 20));
    }

    @Test
    public void deleteLeafInnerNodeRootAbsentThenMinAndMaxInTurn() {
        // 10 is a leaf, 20 has two children and 50 is the root, so each kind of delete is tried.
        for (int k : new int[]{10, 20, 50}) {
            TreeMap<Integer, Integer> m = new TreeMap<>();
            BST<Integer, Integer> t = tree(m);
            t.delete(k);
            m.remove(k);
            // 55 is absent, so this delete must leave the tree unchanged.
            t.delete(55);
            agree(t, m, "delete " + k);
            while (!m.isEmpty()) {
                // Alternates ends by the parity of what remains, so both deleteMin and deleteMax
                // run down to the last key.
                if (m.size() % 2 == 0) {
                    t.deleteMin();
                    m.pollFirstEntry();
                } else {
                    t.deleteMax();
                    m.pollLastEntry();
                }
                agree(t, m, "delete " + k + ", " + m.size() + " left");
            }
            // On an empty tree both calls must do nothing rather than throw.
            t.deleteMin();
            t.deleteMax();
            agree(t, m, "empty");
        }
    }

    /** The sorted lists merged through a tournament of the given type. */
    @SuppressWarnings("unchecked")
    static List<Integer> merge(int type, List<List<Integer>> lists) {
        // leaf holds each list's first value, or null for an empty list; each supplier has already
        // been read once for it, so sort continues from the second value.
        Integer[] leaf = new Integer[lists.size()];
        Supplier<Integer>[] sources = new Supplier[leaf.length];
        for (int i = 0; i < leaf.length; i++) {
            Iterator<Integer> it = lists.get(i).iterator();
            // null marks an exhausted source.
            sources[i] = () -> it.hasNext() ? it.next() : null;
            leaf[i] = sources[i].get();
        }
        List<Integer> out = new ArrayList<>();
        LWBST.of(Comparator.<Integer>naturalOrder(), leaf, type).sort(sources, out::add);
        return out;
    }

    @Test
    public void tournamentOfEitherTypeMergesOneSourceAndEmptySources() {
        List<Integer> none = Collections.emptyList();
        // Both tournament types must give the same merged output.
        for (int type : new int[]{1, 0}) {
            assertEquals("type " + type, Arrays.asList(1, 3, 5), merge(type, Collections.singletonList(Arrays.asList(1, 3, 5))));
            // Empty sources between others are skipped, and the duplicate 7 comes out twice.
            assertEquals("type " + type, Arrays.asList(2, 3, 7, 7), merge(type, Arrays.asList(Arrays.asList(2, 7), none, Arrays.asList(3, 7), none, none, none)));
        }
    }

    @Test
    public void manyPutsAndDeletesInMixedOrder() {
        Random r = new Random(7);
        TreeMap<Integer, Integer> m = new TreeMap<>();
        BST<Integer, Integer> t = tree(m);
        for (int op = 1; op <= 3000; op++) {
            // what 0 to 5 puts (60%), 6 to 8 deletes (30%), and 9 removes the min or the max; keys
            // range from 0 to 299.
            int k = r.nextInt(300), what = r.nextInt(10);
            if (what < 6) {
                t.put(k, op);
                m.put(k, op);
            } else if (what < 9) {
                t.delete(k);
                m.remove(k);
            } else if (!m.isEmpty()) {
                if (k % 2 == 0) {
                    t.deleteMin();
                    m.pollFirstEntry();
                } else {
                    t.deleteMax();
                    m.pollLastEntry();
                }
            }
            // agree sweeps 303 positions, so it runs only every 500 ops, six times in all.
            if (op % 500 == 0) agree(t, m, "after op " + op);
        }
    }
}
