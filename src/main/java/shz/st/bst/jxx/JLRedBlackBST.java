/*
 * Maps long keys to values of type V in an ordered search tree whose nodes carry a red flag and a
 * subtree size, using the rotation, colour-flip and rebalancing helpers of the parent class. put
 * and delete recurse from the shared root field, reassign it with the subtree they return, then
 * set the root flag to false, while get walks down in a loop. The constructor always starts the
 * tree with one node whose flag is false.
 */
package shz.st.bst.jxx;

/**
 * 基于long类型key、V类型val的红黑树。
 *
 * @param <V> 值类
 */
@SuppressWarnings("unchecked")
public class JLRedBlackBST<V> extends JXXRedBlackBST {
    protected static final class Node<V> extends JXXRedBlackBST.Node {
        public V val;

        public Node(final long key, final V val, final boolean red) {
            super(key, red);

            this.val = val;
        }

        public Node(final long key, final V val) {
            // New nodes start red; the tree constructor passes false for the first node instead.
            this(key, val, true);
        }
    }

    /* 标准操作，构造、插入、查找、删除 */

    protected JLRedBlackBST(final long key, final V val) {
        super(new Node<>(key, val, false));
    }

    public static <V> JLRedBlackBST<V> of(final long key, final V val) {
        return new JLRedBlackBST<>(key, val);
    }

    public static <V> JLRedBlackBST<V> of(final long key) {
        // Starts a tree whose first key holds a null value.
        return of(key, null);
    }

    /**
     * 插入操作 - 向树中插入key-val
     *
     * @param key 键
     * @param val 值
     */
    public final void put(final long key, final V val) {
        this.root = put((Node<V>) root(), key, val);

        this.root.red = false;
    }

    protected final Node<V> put(Node<V> h, final long key, final V val) {
        // An empty link means the key is new, so a red node is attached here; an existing key only
        // has its value replaced.
        if (h == null) return new Node<>(key, val);

        if (key < h.key) h.left = put((Node<V>) h.left(), key, val);
        else if (key > h.key) h.right = put((Node<V>) h.right(), key, val);
        else h.val = val;

        // These three checks run in this order on the way back up: a red right link is handled
        // first, then two red left links in a row, then a node with two red children.
        if (isRed(h.right) && !isRed(h.left)) h = (Node<V>) rotateLeft(h);

        if (isRed(h.left) && isRed(h.left.left)) h = (Node<V>) rotateRight(h);

        if (isRed(h.left) && isRed(h.right)) flipColors(h);

        // Size is recomputed after the rotations because h may now be a different node; children
        // of sizes 2 and 3 give 6.
        h.size = size(h.left) + size(h.right) + 1;

        return h;
    }

    /**
     * 查找操作 - 查找key对应的val
     *
     * @param key 键
     * @return 该键关联的值
     */
    public final V get(final long key) {
        Node<V> h = get((Node<V>) root(), key);

        return h == null ? null : h.val;
    }

    /**
     * Smaller keys go left and larger go right; the loop returns null when it runs past a leaf.
     */
    protected final Node<V> get(Node<V> h, final long key) {
        while (h != null && key != h.key) h = key < h.key ? (Node<V>) h.left() : (Node<V>) h.right();

        return h;
    }

    /**
     * 删除操作 - 删除key及其关联的值
     *
     * @param key 键
     */
    public final void delete(final long key) {
        if (this.root == null) return;
        // Keys that are absent return early, so the recursive delete can assume the key lies on
        // its path.
        if (get((Node<V>) root(), key) == null) return;

        // When neither root child is red, the root is made red before the descent; afterwards the
        // flag is reset unless the tree became empty.
        if (!isRed(this.root.left) && !isRed(this.root.right)) this.root.red = true;

        this.root = delete((Node<V>) root(), key);
        if (!isEmpty()) this.root.red = false;
    }

    protected final Node<V> delete(Node<V> h, final long key) {
        if (key < h.key) {
            if (!isRed(h.left) && !isRed(h.left.left)) h = (Node<V>) moveRedLeft(h);

            h.left = delete((Node<V>) h.left(), key);
        } else {
            if (isRed(h.left)) h = (Node<V>) rotateRight(h);

            // Once any red left child has been rotated up, a matching node with no right child is
            // removed by returning null in its place.
            if (key == h.key && h.right == null) return null;

            if (!isRed(h.right) && !isRed(h.right.left)) h = (Node<V>) moveRedRight(h);

            if (key == h.key) {
                // A matching inner node takes the smallest key of its right subtree: that key's
                // value is fetched, copied into h with the key, then the minimum is removed.
                Node<V> min = (Node<V>) min(h.right);

                h.val = get((Node<V>) h.right(), min.key).val;
                h.key = min.key;

                h.right = deleteMin(h.right);
            } else h.right = delete((Node<V>) h.right(), key);
        }

        // Each level on the path is rebalanced as the recursion returns.
        return (Node<V>) balance(h);
    }
}
