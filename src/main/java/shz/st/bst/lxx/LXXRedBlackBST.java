/*
 * Answers ordered queries over the red-black tree kept by RedBlackBST: counting keys at most, at
 * least or between bounds, finding floor and ceiling keys, and listing keys in ascending order.
 * Public methods reject null bounds, and the two-bound ones reject lo greater than hi, before
 * starting at root(). Counting and floor/ceil walk one path down in a loop, while the key listings
 * recurse in order and append to a fresh LLinkedQueue.
 */
package shz.st.bst.lxx;

import shz.queue.LLinkedQueue;
import shz.st.bst.RedBlackBST;

public abstract class LXXRedBlackBST<K extends Comparable<K>> extends RedBlackBST<K> {
    /**
     * Adds a key to the base node; the red flag is handed to the base constructor.
     */
    protected static abstract class Node<K extends Comparable<K>> extends RedBlackBST.Node {
        protected K key;

        protected Node(K key, boolean red) {
            super(red);
            this.key = key;
        }
    }

    protected LXXRedBlackBST(Node<K> root) {
        super(root);
    }

    /**
     * Reads the key from a base-typed node, which must be an instance of this class's Node or the
     * cast fails.
     */
    protected final K key(RedBlackBST.Node h) {
        return (K) ((Node) h).key;
    }

    public final int sizeLe(K hi) {
        if (hi == null) throw new NullPointerException();
        return sizeLe((Node<K>) root(), hi);
    }

    /**
     * Example with keys 1,3,5,7,9 (root 5, left 3 over 1, right 7 over 9) and hi 6: at 5 it adds 1
     * plus size of {1,3} giving 3, goes right to 7, then left to null, returning 3.
     */
    protected final int sizeLe(Node<K> h, K hi) {
        int res = 0;
        while (h != null) {
            if (hi.compareTo(h.key) < 0) h = (Node<K>) h.left();
            else {
                // Every key in the left subtree is below h.key and so no greater than hi, so the
                // whole subtree counts at once.
                res += 1 + size(h.left());
                h = (Node<K>) h.right();
            }
        }
        return res;
    }

    public final int sizeGe(K lo) {
        if (lo == null) throw new NullPointerException();
        return sizeGe((Node<K>) root(), lo);
    }

    /**
     * Mirror of sizeLe: each node at or above lo counts together with its whole right subtree, and
     * the walk then moves left.
     */
    protected final int sizeGe(Node<K> h, K lo) {
        int res = 0;
        while (h != null) {
            if (lo.compareTo(h.key) > 0) h = (Node<K>) h.right();
            else {
                res += 1 + size(h.right());
                h = (Node<K>) h.left();
            }
        }
        return res;
    }

    public final int size(K lo, K hi) {
        if (lo == null || hi == null) throw new NullPointerException();
        if (lo.compareTo(hi) > 0) throw new IllegalArgumentException();
        return size((Node<K>) root(), lo, hi);
    }

    /**
     * Descends until it reaches the first node inside [lo, hi], where the range splits into a
     * lower part in the left subtree and an upper part in the right subtree.
     */
    protected final int size(Node<K> h, K lo, K hi) {
        int res = 0;
        while (h != null) {
            final int cmp = lo.compareTo(h.key);
            if (cmp > 0) h = (Node<K>) h.right();
            else if (cmp == 0) {
                // A node equal to lo leaves only its right subtree to check, and only against hi.
                res += 1 + sizeLe((Node<K>) h.right(), hi);
                break;
            } else if (hi.compareTo(h.key) >= 0) {
                // Here lo < h.key <= hi, so the left side is bounded only by lo and the right side
                // only by hi.
                res += sizeGe((Node<K>) h.left(), lo) + 1 + sizeLe((Node<K>) h.right(), hi);
                break;
            } else h = (Node<K>) h.left();
        }
        return res;
    }

    public final K floor(K key) {
        if (key == null) throw new NullPointerException();
        final Node<K> h = floor((Node<K>) root(), key);
        return h == null ? null : h.key;
    }

    /**
     * Each node at or below key is remembered as the best match so far before the walk moves
     * right. With the tree above and key 6, it records 5, moves to 7, goes left to null and
     * returns 5.
     */
    protected final Node<K> floor(Node<K> h, K key) {
        Node<K> res = null;
        while (h != null) {
            final int cmp = key.compareTo(h.key);
            if (cmp == 0) return h;
            if (cmp < 0) h = (Node<K>) h.left();
            else {
                res = h;
                h = (Node<K>) h.right();
            }
        }
        return res;
    }

    public final K ceil(K key) {
        if (key == null) throw new NullPointerException();
        final Node<K> h = ceil((Node<K>) root(), key);
        return h == null ? null : h.key;
    }

    /**
     * Mirror of floor: each node above key becomes the candidate before the walk moves left.
     */
    protected final Node<K> ceil(Node<K> h, K key) {
        Node<K> res = null;
        while (h != null) {
            final int cmp = key.compareTo(h.key);
            if (cmp == 0) return h;
            if (cmp > 0) h = (Node<K>) h.right();
            else {
                res = h;
                h = (Node<K>) h.left();
            }
        }
        return res;
    }

    public final Iterable<K> keys() {
        final LLinkedQueue<K> queue = LLinkedQueue.of();
        keys((Node<K>) root(), queue);
        return queue;
    }

    /**
     * In-order recursion, so keys enter the queue in ascending order; depth follows tree height.
     */
    protected final void keys(Node<K> h, LLinkedQueue<K> queue) {
        if (h == null) return;
        keys((Node<K>) h.left(), queue);
        queue.offer(h.key);
        keys((Node<K>) h.right(), queue);
    }

    public final Iterable<K> keysLe(K hi) {
        if (hi == null) throw new NullPointerException();
        final LLinkedQueue<K> queue = LLinkedQueue.of();
        keysLe((Node<K>) root(), queue, hi);
        return queue;
    }

    protected final void keysLe(Node<K> h, LLinkedQueue<K> queue, K hi) {
        if (h == null) return;
        if (hi.compareTo(h.key) < 0) keysLe((Node<K>) h.left(), queue, hi);
        else {
            // The left subtree lies entirely below h.key and so within the bound, so it is listed
            // with no comparisons.
            keys((Node<K>) h.left(), queue);
            queue.offer(h.key);
            keysLe((Node<K>) h.right(), queue, hi);
        }
    }

    public final Iterable<K> keysGe(K lo) {
        if (lo == null) throw new NullPointerException();
        final LLinkedQueue<K> queue = LLinkedQueue.of();
        keysGe((Node<K>) root(), queue, lo);
        return queue;
    }

    /**
     * Lists keys from lo upward in order: left part first, then this key, then the whole right
     * subtree, which lies above h.key.
     */
    protected final void keysGe(Node<K> h, LLinkedQueue<K> queue, K lo) {
        if (h == null) return;
        if (lo.compareTo(h.key) > 0) keysGe((Node<K>) h.right(), queue, lo);
        else {
            keysGe((Node<K>) h.left(), queue, lo);
            queue.offer(h.key);
            keys((Node<K>) h.right(), queue);
        }
    }

    public final Iterable<K> keys(K lo, K hi) {
        if (lo == null || hi == null) throw new NullPointerException();
        if (lo.compareTo(hi) > 0) throw new IllegalArgumentException();
        final LLinkedQueue<K> queue = LLinkedQueue.of();
        keys((Node<K>) root(), queue, lo, hi);
        return queue;
    }

    /**
     * Follows the same split as the range count, so output stays ascending: the lower part, then
     * the split key, then the upper part.
     */
    protected final void keys(Node<K> h, LLinkedQueue<K> queue, K lo, K hi) {
        if (h == null) return;
        final int cmp = lo.compareTo(h.key);
        if (cmp > 0) keys((Node<K>) h.right(), queue, lo, hi);
        else if (cmp == 0) {
            queue.offer(h.key);
            keysLe((Node<K>) h.right(), queue, hi);
        } else if (hi.compareTo(h.key) >= 0) {
            keysGe((Node<K>) h.left(), queue, lo);
            queue.offer(h.key);
            keysLe((Node<K>) h.right(), queue, hi);
        } else keys((Node<K>) h.left(), queue, lo, hi);
    }
}
