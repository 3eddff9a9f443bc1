package shz.st.bst.ixx;

/**
 * Red-black symbol table from int keys to boolean values. A table is created holding one key, so
 * it never starts empty.
 */
public class IZRedBlackBST extends IXXRedBlackBST {

    // BST helper node data type
    protected static final class Node extends IXXRedBlackBST.Node { // @formatter:off

        public boolean val;

        public Node(int key, boolean val, boolean red) {
            super(key, red);
            this.val = val;
        }

        public Node(int key, boolean val) {
            this(key, val, true);
        }
    } // @formatter:on

    /**
     * The first node is black because it is the root.
     */
    protected IZRedBlackBST(int key, boolean val) {
        super(new IZRedBlackBST.Node(key, val, false));
    }

    public static IZRedBlackBST of(int key, boolean val) {
        return new IZRedBlackBST(key, val);
    }

    /**
     * Stores false as the value. get then returns false, not null, for this key.
     */
    public static IZRedBlackBST of(int key) {
        return of(key, false);
    }

    /**
     * Inserts the specified key-value pair into the symbol table, overwriting the old
     * value with the new value if the symbol table already contains the specified key.
     */
    public final void put(int key, boolean val) {
        // New nodes arrive red and flipColors can redden the root, so the root is blackened after
        // every insert.
        root = put((IZRedBlackBST.Node) root(), key, val);
        root.red = false;
    }

    protected final IZRedBlackBST.Node put(IZRedBlackBST.Node h, int key, boolean val) {
        if (h == null) return new IZRedBlackBST.Node(key, val);
        if (key < h.key)  h.left  = put((IZRedBlackBST.Node) h.left(),  key, val);
        else if (key > h.key) h.right = put((IZRedBlackBST.Node) h.right(), key, val);
        else              h.val = val;

        // fix-up any right-leaning links
        if (isRed(h.right) && !isRed(h.left)) h = (IZRedBlackBST.Node) rotateLeft(h);
        if (isRed(h.left) && isRed(h.left.left)) h = (IZRedBlackBST.Node) rotateRight(h);
        if (isRed(h.left) && isRed(h.right)) flipColors(h);
        // Size is recomputed after the rotations because h may now be a different node.
        h.size = size(h.left) + size(h.right) + 1;
        return h;
    }

    /**
     * Boxed so that null can mean the key is absent. A stored false is returned as false.
     */
    public final Boolean get(int key) {
        IZRedBlackBST.Node h = get((IZRedBlackBST.Node) root(), key);
        return h == null ? null : h.val;
    }

    protected final IZRedBlackBST.Node get(IZRedBlackBST.Node h, int key) {
        while (h != null && key != h.key)
            h = key < h.key ? (IZRedBlackBST.Node) h.left() : (IZRedBlackBST.Node) h.right();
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
        if (get((IZRedBlackBST.Node) root(), key) == null) return;
        // if both children of root are black, set root to be red
        if (!isRed(root.left) && !isRed(root.right))
            root.red = true;

        // The root is reddened first so the recursion can borrow a node at the top.
        root = delete((IZRedBlackBST.Node) root(), key);

        // Removing the last key leaves root null, so it is only blackened when something remains.
        if (!isEmpty()) root.red = false;
    }

    protected final IZRedBlackBST.Node delete(IZRedBlackBST.Node h, int key) {
        if (key < h.key) {
            // make sure the left child is not a 2-node before going left
            if (!isRed(h.left) && !isRed(h.left.left)) h = (IZRedBlackBST.Node) moveRedLeft(h);
            h.left = delete((IZRedBlackBST.Node) h.left(), key);
        } else {
            // lean a red left link to the right
            if (isRed(h.left)) h = (IZRedBlackBST.Node) rotateRight(h);

            // key found at the bottom: remove the node
            if (key == h.key && h.right == null) return null;

            // make sure the right child is not a 2-node before going right
            if (!isRed(h.right) && !isRed(h.right.left)) h = (IZRedBlackBST.Node) moveRedRight(h);

            if (key == h.key) {
                // replace h with its successor, then delete the successor
                IZRedBlackBST.Node min = (IZRedBlackBST.Node) min(h.right);
                // The successor's value is read before deleteMin unlinks that node. h takes over
                // its key and value in place.
                h.val = get((IZRedBlackBST.Node) h.right(), min.key).val;
                h.key = min.key;
                h.right = deleteMin(h.right);
            } else h.right = delete((IZRedBlackBST.Node) h.right(), key);
        }

        // restore the red-black invariants on the way up
        return (IZRedBlackBST.Node) balance(h);
    }
}
