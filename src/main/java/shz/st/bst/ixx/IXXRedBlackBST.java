package shz.st.bst.ixx;

import shz.queue.IArrayQueue;
import shz.st.bst.RedBlackBST;

/**
 * Base for red-black tables with primitive int keys. The ordered queries compare with int
 * operators, and only key() boxes.
 */
public abstract class IXXRedBlackBST extends RedBlackBST<Integer> {

    // BST helper node data type
    protected static abstract class Node extends RedBlackBST.Node { // @formatter:off

        /**
         * Not final because delete copies a successor's key into an existing node.
         */
        protected int key;

        protected Node(int key, boolean red) {
            super(red);
            this.key = key;
        }
    } // @formatter:on

    protected IXXRedBlackBST(IXXRedBlackBST.Node root) {
        super(root);
    }

    //*****************************************************************************/
    //***    Ordered symbol table methods.
    //*****************************************************************************/

    @Override
    protected final Integer key(RedBlackBST.Node h) {
        // Boxes the key for the generic base class.
        return ((IXXRedBlackBST.Node) h).key;
    }

    // Returns the number of keys in the symbol table {@code <=} {@code hi}
    public final int sizeLe(int hi) {
        return sizeLe((IXXRedBlackBST.Node) root(), hi);
    }

    /**
     * When hi >= h.key, h and its whole left subtree all count. Example with keys 1..7 rooted at 4
     * and hi = 5: at 4 add 1+3, at 6 go left, at 5 add 1+0, total 5.
     */
    protected final int sizeLe(IXXRedBlackBST.Node h, int hi) {
        int res = 0;
        while (h != null) {
            if (hi < h.key) h = (IXXRedBlackBST.Node) h.left();
            else {
                res += 1 + size(h.left);
                h = (IXXRedBlackBST.Node) h.right();
            }
        }
        return res;
    }

    // Returns the number of keys in the symbol table {@code >=} {@code lo}
    public final int sizeGe(int lo) {
        return sizeGe((IXXRedBlackBST.Node) root(), lo);
    }

    /**
     * Mirror of sizeLe. When lo <= x.key, x and its whole right subtree all count.
     */
    protected final int sizeGe(IXXRedBlackBST.Node x, int lo) {
        int res = 0;
        while (x != null) {
            if (lo > x.key) x = (IXXRedBlackBST.Node) x.right();
            else {
                res += 1 + size(x.right);
                x = (IXXRedBlackBST.Node) x.left();
            }
        }
        return res;
    }

    // Returns the number of keys in the symbol table in the given range.
    public final int size(int lo, int hi) {
        // An inverted range is rejected rather than counted as 0.
        if (lo > hi) throw new IllegalArgumentException();
        return size((IXXRedBlackBST.Node) root(), lo, hi);
    }

    /**
     * Walks to the first node with lo <= key <= hi. Below it, the left side needs only sizeGe and
     * the right side only sizeLe. On lo == x.key the whole left subtree is below lo and is
     * skipped.
     */
    protected final int size(IXXRedBlackBST.Node x, int lo, int hi) {
        int res = 0;
        while (x != null) {
            if (lo > x.key) x = (IXXRedBlackBST.Node) x.right();
            else if (lo == x.key) {
                res += 1 + sizeLe((IXXRedBlackBST.Node) x.right(), hi);
                break;
            } else if (hi >= x.key) {
                res += sizeGe((IXXRedBlackBST.Node) x.left(), lo) + 1 + sizeLe((IXXRedBlackBST.Node) x.right(), hi);
                break;
            } else x = (IXXRedBlackBST.Node) x.left();
        }
        return res;
    }

    /**
     * Returns the largest key in the symbol table less than or equal to {@code key}.
     */
    public final Integer floor(int key) {
        IXXRedBlackBST.Node h = floor((IXXRedBlackBST.Node) root(), key);
        return h == null ? null : h.key;
    }

    /**
     * res holds the last node smaller than key seen on the way down. It stays null when every key
     * is greater.
     */
    protected final IXXRedBlackBST.Node floor(IXXRedBlackBST.Node h, int key) {
        IXXRedBlackBST.Node res = null;
        while (h != null) {
            if (key == h.key) return h;
            else if (key < h.key) h = (IXXRedBlackBST.Node) h.left();
            else {
                res = h;
                h = (IXXRedBlackBST.Node) h.right();
            }
        }
        return res;
    }

    /**
     * Returns the smallest key in the symbol table greater than or equal to {@code key}.
     */
    public final Integer ceil(int key) {
        IXXRedBlackBST.Node h = ceil((IXXRedBlackBST.Node) root(), key);
        return h == null ? null : h.key;
    }

    /**
     * res holds the last node larger than key seen on the way down. It stays null when every key
     * is smaller.
     */
    protected final IXXRedBlackBST.Node ceil(IXXRedBlackBST.Node h, int key) {
        IXXRedBlackBST.Node res = null;
        while (h != null) {
            if (key == h.key) return h;
            else if (key > h.key) h = (IXXRedBlackBST.Node) h.right();
            else {
                res = h;
                h = (IXXRedBlackBST.Node) h.left();
            }
        }
        return res;
    }

    /**
     * Returns all keys in the symbol table as an {@code Iterable}.
     * To iterate over all of the keys in the symbol table named {@code st},
     * use the foreach notation: {@code for (Key key : st.keys())}.
     */
    public final Iterable<Integer> keys() {
        IArrayQueue queue = IArrayQueue.of();
        keys((IXXRedBlackBST.Node) root(), queue);
        return queue;
    }

    /**
     * In-order traversal, so keys are queued in ascending order. Recursion depth equals the tree
     * height.
     */
    protected final void keys(IXXRedBlackBST.Node h, IArrayQueue queue) {
        if (h == null) return;
        keys((IXXRedBlackBST.Node) h.left(), queue);
        queue.offer(h.key);
        keys((IXXRedBlackBST.Node) h.right(), queue);
    }

    /**
     * Returns all keys in the symbol table {@code <=} {@code hi} as an {@code Iterable}.
     * To iterate over all of the keys in the symbol table named {@code st},
     * use the foreach notation: {@code for (Key key : st.keysLe(hi))}.
     */
    public final Iterable<Integer> keysLe(int hi) {
        IArrayQueue queue = IArrayQueue.of();
        keysLe((IXXRedBlackBST.Node) root(), queue, hi);
        return queue;
    }

    /**
     * Once hi >= h.key, the entire left subtree qualifies and is copied without further
     * comparisons.
     */
    protected final void keysLe(IXXRedBlackBST.Node h, IArrayQueue queue, int hi) {
        if (h == null) return;
        if (hi < h.key) keysLe((IXXRedBlackBST.Node) h.left(), queue, hi);
        else {
            keys((IXXRedBlackBST.Node) h.left(), queue);
            queue.offer(h.key);
            keysLe((IXXRedBlackBST.Node) h.right(), queue, hi);
        }
    }

    /**
     * Returns all keys in the symbol table {@code >=} {@code lo} as an {@code Iterable}.
     * To iterate over all of the keys in the symbol table named {@code st},
     * use the foreach notation: {@code for (Key key : st.keysGe(lo))}.
     */
    public final Iterable<Integer> keysGe(int lo) {
        IArrayQueue queue = IArrayQueue.of();
        keysGe((IXXRedBlackBST.Node) root(), queue, lo);
        return queue;
    }

    /**
     * Once lo <= h.key, the entire right subtree qualifies and is copied without further
     * comparisons.
     */
    protected final void keysGe(IXXRedBlackBST.Node h, IArrayQueue queue, int lo) {
        if (h == null) return;
        if (lo > h.key) keysGe((IXXRedBlackBST.Node) h.right(), queue, lo);
        else {
            keysGe((IXXRedBlackBST.Node) h.left(), queue, lo);
            queue.offer(h.key);
            keys((IXXRedBlackBST.Node) h.right(), queue);
        }
    }

    /**
     * Returns all keys in the symbol table in the given range,
     * as an {@code Iterable}.
     */
    public final Iterable<Integer> keys(int lo, int hi) {
        if (lo > hi) throw new IllegalArgumentException();
        IArrayQueue queue = IArrayQueue.of();
        keys((IXXRedBlackBST.Node) root(), queue, lo, hi);
        return queue;
    }

    /**
     * Same split as size(x, lo, hi): at the first node inside the range, the left side is bounded
     * by lo only and the right side by hi only.
     */
    protected final void keys(IXXRedBlackBST.Node h, IArrayQueue queue, int lo, int hi) {
        if (h == null) return;
        if (lo > h.key) keys((IXXRedBlackBST.Node) h.right(), queue, lo, hi);
        else if (lo == h.key) {
            queue.offer(h.key);
            keysLe((IXXRedBlackBST.Node) h.right(), queue, hi);
        } else if (hi >= h.key) {
            keysGe((IXXRedBlackBST.Node) h.left(), queue, lo);
            queue.offer(h.key);
            keysLe((IXXRedBlackBST.Node) h.right(), queue, hi);
        } else {
            keys((IXXRedBlackBST.Node) h.left(), queue, lo, hi);
        }
    }
}
