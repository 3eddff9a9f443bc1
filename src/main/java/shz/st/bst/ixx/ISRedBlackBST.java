package shz.st.bst.ixx;

/**
 * Red-black symbol table from int keys to short values. A table is created holding one key, so it
 * never starts empty.
 */
public class ISRedBlackBST extends IXXRedBlackBST {

    // BST helper node data type
    protected static final class Node extends IXXRedBlackBST.Node { // @formatter:off

        public short val;

        public Node(int key, short val, boolean red) {
            super(key, red);
            this.val = val;
        }

        public Node(int key, short val) {
            this(key, val, true);
        }
    } // @formatter:on

    /**
     * The first node is black because it is the root.
     */
    protected ISRedBlackBST(int key, short val) {
        super(new ISRedBlackBST.Node(key, val, false));
    }

    public static ISRedBlackBST of(int key, short val) {
        return new ISRedBlackBST(key, val);
    }

    /**
     * Stores 0 as the value. get then returns 0, not null, for this key.
     */
    public static ISRedBlackBST of(int key) {
        return of(key, (short) 0);
    }

    /**
     * Inserts the specified key-value pair into the symbol table, overwriting the old
     * value with the new value if the symbol table already contains the specified key.
     */
    public final void put(int key, short val) {
        // New nodes arrive red and flipColors can redden the root, so the root is blackened after
        // every insert.
        root = put((ISRedBlackBST.Node) root(), key, val);
        root.red = false;
    }

    protected final ISRedBlackBST.Node put(ISRedBlackBST.Node h, int key, short val) {
        if (h == null) return new ISRedBlackBST.Node(key, val);
        if (key < h.key)  h.left  = put((ISRedBlackBST.Node) h.left(),  key, val);
        else if (key > h.key) h.right = put((ISRedBlackBST.Node) h.right(), key, val);
        else              h.val = val;

        // fix-up any right-leaning links
        if (isRed(h.right) && !isRed(h.left)) h = (ISRedBlackBST.Node) rotateLeft(h);
        if (isRed(h.left) && isRed(h.left.left)) h = (ISRedBlackBST.Node) rotateRight(h);
        if (isRed(h.left) && isRed(h.right)) flipColors(h);
        // Size is recomputed after the rotations because h may now be a different node.
        h.size = size(h.left) + size(h.right) + 1;
        return h;
    }

    /**
     * Boxed so that null can mean the key is absent. A stored 0 is returned as 0.
     */
    public final Short get(int key) {
        ISRedBlackBST.Node h = get((ISRedBlackBST.Node) root(), key);
        return h == null ? null : h.val;
    }

    protected final ISRedBlackBST.Node get(ISRedBlackBST.Node h, int key) {
        while (h != null && key != h.key)
            h = key < h.key ? (ISRedBlackBST.Node) h.left() : (ISRedBlackBST.Node) h.right();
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
        if (get((ISRedBlackBST.Node) root(), key) == null) return;
        // if both children of root are black, set root to be red
        if (!isRed(root.left) && !isRed(root.right))
            root.red = true;

        // The root is reddened first so the recursion can borrow a node at the top.
        root = delete((ISRedBlackBST.Node) root(), key);

        // Removing the last key leaves root null, so it is only blackened when something remains.
        if (!isEmpty()) root.red = false;
    }

    protected final ISRedBlackBST.Node delete(ISRedBlackBST.Node h, int key) {
        if (key < h.key) {
            // make sure the left child is not a 2-node before going left
            if (!isRed(h.left) && !isRed(h.left.left)) h = (ISRedBlackBST.Node) moveRedLeft(h);
            h.left = delete((ISRedBlackBST.Node) h.left(), key);
        } else {
            // lean a red left link to the right
            if (isRed(h.left)) h = (ISRedBlackBST.Node) rotateRight(h);

            // key found at the bottom: remove the node
            if (key == h.key && h.right == null) return null;

            // make sure the right child is not a 2-node before going right
            if (!isRed(h.right) && !isRed(h.right.left)) h = (ISRedBlackBST.Node) moveRedRight(h);

            if (key == h.key) {
                // replace h with its successor, then delete the successor
                ISRedBlackBST.Node min = (ISRedBlackBST.Node) min(h.right);
                // The successor's value is read before deleteMin unlinks that node. h takes over
                // its key and value in place.
                h.val = get((ISRedBlackBST.Node) h.right(), min.key).val;
                h.key = min.key;
                h.right = deleteMin(h.right);
            } else h.right = delete((ISRedBlackBST.Node) h.right(), key);
        }

        // restore the red-black invariants on the way up
        return (ISRedBlackBST.Node) balance(h);
    }
}
