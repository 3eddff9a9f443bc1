/*
 * Maps int keys to float values in a left-leaning red-black search tree whose rotations, color
 * flips and size helpers are inherited from IXXRedBlackBST. Every tree starts with one black root;
 * put inserts or overwrites and rebalances on the way back up, get only walks down, and delete
 * confirms the key exists before its recursive removal.
 */
package shz.st.bst.ixx;

/**
 * Extension of {@link IXXRedBlackBST} for Integer key to float value mapping.
 */
public class IFRedBlackBST extends IXXRedBlackBST {
    protected static final class Node extends IXXRedBlackBST.Node {
        public float val;

        public Node(int key, float val, boolean red) {
            super(key, red);
            this.val = val;
        }
        public Node(int key, float val) {
            this(key, val, true);
        }
    }

    protected IFRedBlackBST(int key, float val) {
        super(new Node(key, val, false));
    }
    public static IFRedBlackBST of(int key, float val) {
        return new IFRedBlackBST(key, val);
    }
    public static IFRedBlackBST of(int key) {
        return of(key, 0f);
    }

    public final void put(int key, float val) {
        root = put((Node) root(), key, val);
        // The fix-ups can leave the root red, so it is forced black after each insert.
        root.red = false;
    }
    protected final Node put(Node h, int key, float val) {
        if (h == null) return new Node(key, val);
        if (key < h.key) h.left = put((Node) h.left(), key, val);
        else if (key > h.key) h.right = put((Node) h.right(), key, val);
        else h.val = val;
        // Fix-ups run bottom-up in order: lean a red right link left, rotate out two left reds in
        // a row, flip a node with two red children; size follows, e.g. 2 and 3 give 6.
        if (isRed(h.right) && !isRed(h.left)) h = (Node) rotateLeft(h);
        if (isRed(h.left) && isRed(h.left.left)) h = (Node) rotateRight(h);
        if (isRed(h.left) && isRed(h.right)) flipColors(h);
        h.size = size(h.left) + size(h.right) + 1;
        return h;
    }

    public final Float get(int key) {
        Node h = get((Node) root(), key);
        return h == null ? null : h.val;
    }
    protected final Node get(Node h, int key) {
        while (h != null && key != h.key) h = key < h.key ? (Node) h.left() : (Node) h.right();
        return h;
    }


    public final void delete(int key) {
        if (root == null) return;
        if (get((Node) root(), key) == null) return;
        // With both root children black, reddening the root gives the descent a red link to carry
        // down.
        if (!isRed(root.left) && !isRed(root.right)) root.red = true;
        root = delete((Node) root(), key);
        if (!isEmpty()) root.red = false;
    }
    protected final Node delete(Node h, int key) {
        if (key < h.key) {
            if (!isRed(h.left) && !isRed(h.left.left)) h = (Node) moveRedLeft(h);
            h.left = delete((Node) h.left(), key);
        } else {
            if (isRed(h.left)) h = (Node) rotateRight(h);
            // A matched key with no right child after the rotation is dropped by returning null to
            // its parent.
            if (key == h.key && h.right == null) return null;
            if (!isRed(h.right) && !isRed(h.right.left)) h = (Node) moveRedRight(h);
            if (key == h.key) {
                Node min = (Node) min(h.right);
                h.val = get((Node) h.right(), min.key).val;
                h.key = min.key;
                h.right = deleteMin(h.right);
            }
            else h.right = delete((Node) h.right(), key);
        }
        return (Node) balance(h);
    }
}
