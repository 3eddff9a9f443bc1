package shz.st.bst.ixx;

/**
 * Red-black symbol table from int keys to object values. A table is created holding one key, so it
 * never starts empty.
 */
public class ILRedBlackBST<V> extends IXXRedBlackBST {

    // BST helper node data type
    protected static final class Node<V> extends IXXRedBlackBST.Node { // @formatter:off

        public V val;

        public Node(int key, V val, boolean red) {
            super(key, red);
            this.val = val;
        }

        public Node(int key, V val) {
            this(key, val, true);
        }
    } // @formatter:on

    /**
     * The first node is black because it is the root.
     */
    protected ILRedBlackBST(int key, V val) {
        super(new ILRedBlackBST.Node<>(key, val, false));
    }

    public static <V> ILRedBlackBST<V> of(int key, V val) {
        return new ILRedBlackBST<>(key, val);
    }

    /**
     * Stores null as the value, so get returns null for this key just as for an absent key.
     */
    public static <V> ILRedBlackBST<V> of(int key) {
        return of(key, null);
    }

    /**
     * Inserts the specified key-value pair into the symbol table, overwriting the old
     * value with the new value if the symbol table already contains the specified key.
     */
    public final void put(int key, V val) {
        // New nodes arrive red and flipColors can redden the root, so the root is blackened after
        // every insert.
        root = put((ILRedBlackBST.Node<V>) root(), key, val);
        root.red = false;
    }

    protected final ILRedBlackBST.Node<V> put(ILRedBlackBST.Node<V> h, int key, V val) {
        if (h == null) return new ILRedBlackBST.Node<>(key, val);
        if (key < h.key)  h.left  = put((ILRedBlackBST.Node<V>) h.left(),  key, val);
        else if (key > h.key) h.right = put((ILRedBlackBST.Node<V>) h.right(), key, val);
        else              h.val = val;

        // fix-up any right-leaning links
        if (isRed(h.right) && !isRed(h.left)) h = (ILRedBlackBST.Node<V>) rotateLeft(h);
        if (isRed(h.left) && isRed(h.left.left)) h = (ILRedBlackBST.Node<V>) rotateRight(h);
        if (isRed(h.left) && isRed(h.right)) flipColors(h);
        // Size is recomputed after the rotations because h may now be a different node.
        h.size = size(h.left) + size(h.right) + 1;
        return h;
    }

    /**
     * Null means either the key is absent or null was stored for it.
     */
    public final V get(int key) {
        ILRedBlackBST.Node<V> h = get((ILRedBlackBST.Node<V>) root(), key);
        return h == null ? null : h.val;
    }

    protected final ILRedBlackBST.Node<V> get(ILRedBlackBST.Node<V> h, int key) {
        while (h != null && key != h.key)
            h = key < h.key ? (ILRedBlackBST.Node<V>) h.left() : (ILRedBlackBST.Node<V>) h.right();
        return h;
    }

    /**
     * Removes the specified key and its associated value from this symbol table (if the
     * key is in this symbol table).
     */
    public final void delete(int key) {
        // delete(h, key) reads h.left.left and h.right.left without null checks. It is only called
        // once the key is known to be present.
        if (root == null) return;
        // nothing to do if the key is absent
        if (get((ILRedBlackBST.Node<V>) root(), key) == null) return;
        // if both children of root are black, set root to be red
        if (!isRed(root.left) && !isRed(root.right))
            root.red = true;

        // The root is reddened first so the recursion can borrow a node at the top.
        root = delete((ILRedBlackBST.Node<V>) root(), key);

        // Removing the last key leaves root null, so it is only blackened when something remains.
        if (!isEmpty()) root.red = false;
    }

    protected final ILRedBlackBST.Node<V> delete(ILRedBlackBST.Node<V> h, int key) {
        if (key < h.key) {
            // make sure the left child is not a 2-node before going left
            if (!isRed(h.left) && !isRed(h.left.left)) h = (ILRedBlackBST.Node<V>) moveRedLeft(h);
            h.left = delete((ILRedBlackBST.Node<V>) h.left(), key);
        } else {
            // lean a red left link to the right
            if (isRed(h.left)) h = (ILRedBlackBST.Node<V>) rotateRight(h);

            // key found at the bottom: remove the node
            if (key == h.key && h.right == null) return null;

            // make sure the right child is not a 2-node before going right
            if (!isRed(h.right) && !isRed(h.right.left)) h = (ILRedBlackBST.Node<V>) moveRedRight(h);

            if (key == h.key) {
                // replace h with its successor, then delete the successor
                ILRedBlackBST.Node<V> min = (ILRedBlackBST.Node<V>) min(h.right);
                // The successor's value is read before deleteMin unlinks that node. h takes over
                // its key and value in place.
                h.val = get((ILRedBlackBST.Node<V>) h.right(), min.key).val;
                h.key = min.key;
                h.right = deleteMin(h.right);
            } else h.right = delete((ILRedBlackBST.Node<V>) h.right(), key);
        }

        // restore the red-black invariants on the way up
        return (ILRedBlackBST.Node<V>) balance(h);
    }
}
