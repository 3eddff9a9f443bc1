/*
 * Runs one set of checks over several red-black tables with different key and value types, and
 * over IntMap, a left-leaning map written on LXXRedBlackBST. Each table is wrapped in an St of
 * lambdas, and row turns every query result into Long numbers and Long lists, so int- and
 * long-keyed tables compare against the same TreeMap-derived row. fill and the random test apply
 * the same puts and deletes to a table and to a TreeMap, then agree sweeps positions -1 to 301. A
 * last test checks that deleting an absent key from a one-key long-keyed table changes nothing.
 */
package shz.st.bst;

import org.junit.Test;
import shz.st.bst.ixx.*;
import shz.st.bst.jxx.*;
import shz.st.bst.lxx.LXXRedBlackBST;

import java.util.*;
import java.util.function.*;

import static org.junit.Assert.*;

public class RedBlackBSTTest {

    /** A caller's table on the abstract base: it writes put/get/delete, the base gives the range queries. */
    static final class IntMap extends LXXRedBlackBST<Integer> {
        /**
         * Adds the value to the base node, which holds the key and the colour.
         */
        static final class Node extends LXXRedBlackBST.Node<Integer> {
            Integer val;

            Node(Integer key, Integer val, boolean red) {
                super(key, red);
                this.val = val;
            }

            /**
             * Lets delete overwrite a node with its successor's key and value instead of unlinking
             * it.
             */
            void copy(Node o) {
                key = o.key;
                val = o.val;
            }
        }

        /**
         * The root starts black.
         */
        IntMap(Integer key, Integer val) {
            super(new Node(key, val, false));
        }

        void put(Integer key, Integer val) {
            // Recursive insert from the root; the root is then recoloured black.
            root = put((Node) root(), key, val);
            root.red = false;
        }

        Node put(Node h, Integer key, Integer val) {
            // A new key always enters as a red node.
            if (h == null) return new Node(key, val, true);
            int cmp = key.compareTo(key(h));
            if (cmp < 0) h.left = put((Node) h.left(), key, val);
            else if (cmp > 0) h.right = put((Node) h.right(), key, val);
            else h.val = val;
            // The base's balance runs on each node of the search path on the way back up, after
            // its child link is updated.
            return (Node) balance(h);
        }

        Integer get(Integer key) {
            // Uses the base's floor from the root and accepts the node only when its key equals
            // the one sought, so an absent key gives null.
            Node h = (Node) floor((Node) root(), key);
            return h != null && key.equals(key(h)) ? h.val : null;
        }

        void delete(Integer key) {
            // Returning early on an absent key lets the recursive delete below dereference h.left
            // and h.right without null checks, because the key is known to lie below.
            if (get(key) == null) return;
            // With both root children black, the root is turned red before descending, the same
            // step the recursive delete applies to children through moveRedLeft and moveRedRight.
            if (!isRed(root.left) && !isRed(root.right)) root.red = true;
            root = delete((Node) root(), key);
            // root is null once the last key is gone.
            if (root != null) root.red = false;
        }

        Node delete(Node h, Integer key) {
            if (key.compareTo(key(h)) < 0) {
                // When neither h.left nor h.left.left is red, the base's moveRedLeft reshapes h
                // before the descent goes left.
                if (!isRed(h.left) && !isRed(h.left.left)) h = (Node) moveRedLeft(h);
                h.left = delete((Node) h.left(), key);
            } else {
                // A red left link is rotated right so the search can continue to the right or
                // remove h.
                if (isRed(h.left)) h = (Node) rotateRight(h);
                // The key is at h with no right child, so h is dropped by returning null.
                if (key.equals(key(h)) && h.right == null) return null;
                if (!isRed(h.right) && !isRed(h.right.left)) h = (Node) moveRedRight(h);
                if (key.equals(key(h))) {
                    // Copies the right subtree's minimum into h, then deleteMin removes that node,
                    // so the key leaves without unlinking h.
                    h.copy((Node) min(h.right));
                    h.right = deleteMin(h.right);
                } else h.right = delete((Node) h.right(), key);
            }
            // Rebalances each node on the path back up.
            return (Node) balance(h);
        }
    }

    /** One table with int keys and values: put/get/delete of its class, and row(p), the queries of its base at p. */
    static final class St {
        final String name; final BiConsumer<Integer, Integer> put; final IntFunction<Integer> get; final IntConsumer delete; final IntFunction<List<?>> row;

        St(String name, BiConsumer<Integer, Integer> put, IntFunction<Integer> get, IntConsumer delete, IntFunction<List<?>> row) {
            this.name = name; this.put = put; this.get = get; this.delete = delete; this.row = row;
        }
    }

    /** isEmpty; floor, ceil, sizeLe, sizeGe, keysLe, keysGe at p; size and keys of [p, p] and [p, p + 25]; keys(). Numbers as Long. */
    static List<?> row(Object... a) {
        List<Object> l = new ArrayList<>();
        // Integer and Long results both become Long, and iterables become List<Long>; booleans and
        // nulls pass through unchanged.
        for (Object o : a) l.add(o instanceof Number ? (Object) ((Number) o).longValue() : o instanceof Iterable ? longs((Iterable<?>) o) : o);
        return l;
    }

    static List<Long> longs(Iterable<?> it) {
        List<Long> l = new ArrayList<>();
        // Every element must be a Number, or the cast throws.
        for (Object o : it) l.add(((Number) o).longValue());
        return l;
    }

    static IntFunction<List<?>> ixx(IXXRedBlackBST t) {
        // The element order matches the TreeMap row built in agree; ixx and jxx differ only in the
        // base type they accept.
        return p -> row(t.isEmpty(), t.floor(p), t.ceil(p), t.sizeLe(p), t.sizeGe(p), t.keysLe(p), t.keysGe(p), t.size(p, p), t.keys(p, p), t.size(p, p + 25), t.keys(p, p + 25), t.keys());
    }

    static IntFunction<List<?>> jxx(JXXRedBlackBST t) {
        return p -> row(t.isEmpty(), t.floor(p), t.ceil(p), t.sizeLe(p), t.sizeGe(p), t.keysLe(p), t.keysGe(p), t.size(p, p), t.keys(p, p), t.size(p, p + 25), t.keys(p, p + 25), t.keys());
    }

    /** Fresh tables holding the one key 50 (value 500). */
    static St[] tables() {
        // Every call builds fresh tables, so no test sees another's changes.
        ILRedBlackBST<Integer> il = ILRedBlackBST.of(50, 500);
        IIRedBlackBST ii = IIRedBlackBST.of(50, 500);
        JLRedBlackBST<Integer> jl = JLRedBlackBST.of(50, 500);
        JIRedBlackBST ji = JIRedBlackBST.of(50, 500);
        IntMap lx = new IntMap(50, 500);
        return new St[]{new St("IL", il::put, il::get, il::delete, ixx(il)), new St("II", ii::put, ii::get, ii::delete, ixx(ii)),
                new St("JL", jl::put, jl::get, jl::delete, jxx(jl)), new St("JI", ji::put, ji::get, ji::delete, jxx(ji)),
                new St("LXX", lx::put, lx::get, lx::delete, p -> row(lx.isEmpty(), lx.floor(p), lx.ceil(p), lx.sizeLe(p), lx.sizeGe(p),
                lx.keysLe(p), lx.keysGe(p), lx.size(p, p), lx.keys(p, p), lx.size(p, p + 25), lx.keys(p, p + 25), lx.keys()))};
    }

    /** Every query of t, at and between its keys and outside their range, against the sorted copy m. */
    static void agree(St t, TreeMap<Integer, Integer> m, String when) {
        for (int p = -1; p <= 301; p++) {
            // get is compared on its own; row covers the base's queries and the full key list at
            // every p.
            assertEquals(t.name + when + " at " + p, m.get(p), t.get.apply(p));
            assertEquals(t.name + when + " at " + p, row(m.isEmpty(), m.floorKey(p), m.ceilingKey(p), m.headMap(p, true).size(), m.tailMap(p, true).size(),
                    m.headMap(p, true).keySet(), m.tailMap(p, true).keySet(), m.subMap(p, true, p, true).size(), m.subMap(p, true, p, true).keySet(),
                    m.subMap(p, true, p + 25, true).size(), m.subMap(p, true, p + 25, true).keySet(), m.keySet()), t.row.apply(p));
        }
    }

    /** Put in this order after 50, the left-leaning tree is 50 over 20 (10, 30) and 80 (70, 90). */
    static TreeMap<Integer, Integer> fill(St t) {
        TreeMap<Integer, Integer> m = new TreeMap<>();
        m.put(50, 500);
        for (int k : new int[]{20, 80, 10, 30, 70, 90, 30}) {
            // m.size() is read before m.put, so table and map get the same value: 20 gets 21, 30
            // first gets 34, and the second put of 30 replaces it with 37.
            t.put.accept(k, k + m.size());
            m.put(k, k + m.size());
        }
        return m;
    }

    @Test
    public void putOutOfOrderThenQueriesAgreeWithSortedKeys() {
        for (St t : tables()) agree(t, fill(t), "");
    }

    @Test
    public void deleteLeafInnerNodeRootThenAll() {
        for (int k : new int[]{10, 20, 50})
            for (St t : tables()) {
                TreeMap<Integer, Integer> m = fill(t);
                t.delete.accept(k);
                m.remove(k);
                agree(t, m, " delete " + k);
                // Deletes from the table only, so iterating m's key set is never disturbed; the
                // result must then match an empty map.
                for (int key : m.keySet()) t.delete.accept(key);
                agree(t, new TreeMap<>(), " emptied");
            }
    }

    @Test
    public void manyPutsAndDeletesInMixedOrder() {
        for (St t : tables()) {
            // A new generator per table with the same seed gives every table the same sequence of
            // operations.
            Random r = new Random(7);
            TreeMap<Integer, Integer> m = new TreeMap<>();
            m.put(50, 500);
            for (int op = 1; op <= 3000; op++) {
                int k = r.nextInt(300);
                // 3 of 5 ops put; the rest delete, often keys that are absent.
                if (r.nextInt(5) < 3) {
                    t.put.accept(k, op);
                    m.put(k, op);
                } else {
                    t.delete.accept(k);
                    m.remove(k);
                }
                if (op % 500 == 0) agree(t, m, " after op " + op);
            }
        }
    }

    static void deleteAbsent(JXXRedBlackBST t, LongConsumer delete) {
        delete.accept(3);
        // Deleting the absent key 3 must leave just 5, and deleting 5 must then empty the table.
        assertEquals(t.getClass().getSimpleName(), Collections.singletonList(5L), longs(t.keys()));
        delete.accept(5);
        assertTrue(t.isEmpty());
    }

    @Test
    public void deleteOfAbsentKeyLeavesLongKeyedTreeAlone() {
        JBRedBlackBST b = JBRedBlackBST.of(5); deleteAbsent(b, b::delete);
        JCRedBlackBST c = JCRedBlackBST.of(5); deleteAbsent(c, c::delete);
        JDRedBlackBST d = JDRedBlackBST.of(5); deleteAbsent(d, d::delete);
        JFRedBlackBST f = JFRedBlackBST.of(5); deleteAbsent(f, f::delete);
        JIRedBlackBST i = JIRedBlackBST.of(5); deleteAbsent(i, i::delete);
        JJRedBlackBST j = JJRedBlackBST.of(5); deleteAbsent(j, j::delete);
        JLRedBlackBST<String> l = JLRedBlackBST.of(5); deleteAbsent(l, l::delete);
        JSRedBlackBST s = JSRedBlackBST.of(5); deleteAbsent(s, s::delete);
        JZRedBlackBST z = JZRedBlackBST.of(5); deleteAbsent(z, z::delete);
    }
}
