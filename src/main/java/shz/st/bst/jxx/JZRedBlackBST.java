/*
 * Maps long keys to boolean values in an ordered search tree whose nodes carry a red flag and a
 * subtree size, relying on the parent class for rotations, colour flips and rebalancing. put and
 * delete recurse from the shared root field, store the returned subtree back into it, and set the
 * root flag to false; get searches in a loop. Construction always yields a tree with one node
 * whose flag is false.
 */
package shz.st.bst.jxx;

/**
 * 基于long类型key、boolean类型val的红黑树。
 */
@SuppressWarnings("unchecked")
public class JZRedBlackBST extends JXXRedBlackBST {
    protected static final class Node extends JXXRedBlackBST.Node {
        public boolean val;

        public Node(final long key, final boolean val, final boolean red) {
            super(key, red);

            this.val = val;
        }

        public Node(final long key, final boolean val) {
            // Nodes made during insertion start red; the first node is built with false.
            this(key, val, true);
        }
    }

    /* 标准操作，构造、插入、查找、删除 */

    protected JZRedBlackBST(final long key, final boolean val) {
        super(new Node(key, val, false));
    }

    public static JZRedBlackBST of(final long key, final boolean val) {
        return new JZRedBlackBST(key, val);
    }

    public static JZRedBlackBST of(final long key) {
        // Starts a tree whose first key stores false.
        return of(key, false);
    }

    /**
     * 插入操作 - 向树中插入key-val
     *
     * @param key 键
     * @param val 值
     */
    public final void put(final long key, final boolean val) {
        this.root = put((Node) root(), key, val);

        this.root.red = false;
    }

    protected final Node put(Node h, final long key, final boolean val) {
        // Reaching null means the key is new, so a red node is returned; a matching key only
        // overwrites its value.
        if (h == null) return new Node(key, val);

        if (key < h.key) h.left = put((Node) h.left(), key, val);
        else if (key > h.key) h.right = put((Node) h.right(), key, val);
        else h.val = val;

        // Fixes happen while unwinding, in this order: a lone red right link, then two red left
        // links in a row, then two red children.
        if (isRed(h.right) && !isRed(h.left)) h = (Node) rotateLeft(h);

        if (isRed(h.left) && isRed(h.left.left)) h = (Node) rotateRight(h);

        if (isRed(h.left) && isRed(h.right)) flipColors(h);

        // The size is rebuilt after the rotations because h may now be another node; children of
        // sizes 0 and 2 give 3.
        h.size = size(h.left) + size(h.right) + 1;

        return h;
    }

    /**
     * 查找操作 - 查找key对应的val
     *
     * @param key 键
     * @return 该键关联的值
     */
    public final Boolean get(final long key) {
        // The boxed result lets an absent key return null rather than false.
        Node h = get((Node) root(), key);

        return h == null ? null : h.val;
    }

    protected final Node get(Node h, final long key) {
        while (h != null && key != h.key) h = key < h.key ? (Node) h.left() : (Node) h.right();

        return h;
    }

    /**
     * 删除操作 - 删除key及其关联的值
     *
     * @param key 键
     */
    public final void delete(final long key) {
        if (this.root == null) return;
        // Returning early for a missing key means the recursive delete always finds the key on its
        // path.
        if (get((Node) root(), key) == null) return;

        // If neither root child is red, the root is made red before descending, and the flag is
        // restored afterwards when nodes remain.
        if (!isRed(this.root.left) && !isRed(this.root.right)) this.root.red = true;

        this.root = delete((Node) root(), key);
        if (!isEmpty()) this.root.red = false;
    }

    protected final Node delete(Node h, final long key) {
        if (key < h.key) {
            if (!isRed(h.left) && !isRed(h.left.left)) h = (Node) moveRedLeft(h);

            h.left = delete((Node) h.left(), key);
        } else {
            if (isRed(h.left)) h = (Node) rotateRight(h);

            // After a red left child is rotated up, a matching node lacking a right child is
            // removed by returning null.
            if (key == h.key && h.right == null) return null;

            if (!isRed(h.right) && !isRed(h.right.left)) h = (Node) moveRedRight(h);

            if (key == h.key) {
                // A matching inner node is overwritten with the key and value of its right
                // subtree's minimum, which deleteMin then removes.
                Node min = (Node) min(h.right);

                h.val = get((Node) h.right(), min.key).val;
                h.key = min.key;

                h.right = deleteMin(h.right);
            } else h.right = delete((Node) h.right(), key);
        }

        // Each node on the path is rebalanced as the calls return.
        return (Node) balance(h);
    }
}
