/*
 * Supplies the shared operations of a left-leaning red-black tree and leaves keys and values to
 * subclasses through key(Node). Each node stores the color of the link from its parent and its
 * subtree count. Rotations and flips keep both correct, and balance repairs nodes as recursive
 * calls such as deleteMin return.
 */
package shz.st.bst;

/**
 * 左倾红黑树(LLRB)抽象结构
 *
 * @param <K> 键类
 */
public abstract class RedBlackBST<K> {

    /**
     * 红黑树结点, 键和值由子类结点保存
     */
    protected static abstract class Node {

        /**
         * 指向该结点的链接是否为红色
         */
        public boolean red;
        public Node left;
        public Node right;
        /**
         * 以该结点为根的子树的结点数
         */
        public int size = 1;

        public Node(boolean red) {
            this.red = red;
        }

        public final Node left() {
            return left;
        }

        public final Node right() {
            return right;
        }
    }

    /**
     * 根结点
     */
    protected Node root;

    protected RedBlackBST(Node root) {
        this.root = root;
    }

    protected final Node root() {
        return root;
    }

    /**
     * 返回结点的键
     */
    protected abstract K key(Node h);

    /**
     * 返回以该结点为根的子树的结点数, 空链接为0
     */
    protected final int size(Node h) {
        return h == null ? 0 : h.size;
    }

    /**
     * 结点是否为红色, 空链接为黑色
     */
    protected final boolean isRed(Node h) {
        return h != null && h.red;
    }

    /**
     * 左旋转, 将红色右链接转为左链接
     */
    protected final Node rotateLeft(Node h) {
        Node x = h.right;
        h.right = x.left;
        x.left = h;
        x.red = h.red;
        h.red = true;
        // x replaces h as the root of the same subtree, so it inherits h's color and count. h is
        // then recounted from its new children.
        x.size = h.size;
        h.size = size(h.left) + size(h.right) + 1;
        return x;
    }

    /**
     * 右旋转, 将红色左链接转为右链接
     */
    protected final Node rotateRight(Node h) {
        Node x = h.left;
        h.left = x.right;
        x.right = h;
        x.red = h.red;
        h.red = true;
        x.size = h.size;
        h.size = size(h.left) + size(h.right) + 1;
        return x;
    }

    /**
     * 翻转结点及其两个子结点的颜色
     */
    protected final void flipColors(Node h) {
        h.red = !h.red;
        h.left.red = !h.left.red;
        h.right.red = !h.right.red;
    }

    /**
     * 假设h为红色, h.left和h.left.left为黑色, 将h.left或其子结点之一变红
     */
    protected final Node moveRedLeft(Node h) {
        flipColors(h);
        // If the right sibling has a red left child, a double rotation lends that key to the left
        // side, and a second flip restores h's colors.
        if (isRed(h.right.left)) {
            h.right = rotateRight(h.right);
            h = rotateLeft(h);
            flipColors(h);
        }
        return h;
    }

    /**
     * 假设h为红色, h.right和h.right.left为黑色, 将h.right或其子结点之一变红
     */
    protected final Node moveRedRight(Node h) {
        flipColors(h);
        if (isRed(h.left.left)) {
            h = rotateRight(h);
            flipColors(h);
        }
        return h;
    }

    /**
     * 恢复红黑树的不变性并更新子树大小
     */
    protected final Node balance(Node h) {
        // Order matters: a lone right red is turned left first, so the next check sees two left
        // reds in a row and rotates right. After that, any red pair is flipped upward.
        if (isRed(h.right) && !isRed(h.left)) h = rotateLeft(h);
        if (isRed(h.left) && isRed(h.left.left)) h = rotateRight(h);
        if (isRed(h.left) && isRed(h.right)) flipColors(h);
        h.size = size(h.left) + size(h.right) + 1;
        return h;
    }

    /**
     * 返回以h为根的子树中键最小的结点
     */
    protected final Node min(Node h) {
        while (h.left != null) h = h.left;
        return h;
    }

    /**
     * 删除以h为根的子树中键最小的结点
     */
    protected final Node deleteMin(Node h) {
        // In a left-leaning tree a node without a left child also lacks a right child, so
        // returning null removes it.
        if (h.left == null) return null;
        if (!isRed(h.left) && !isRed(h.left.left)) h = moveRedLeft(h);
        h.left = deleteMin(h.left);
        return balance(h);
    }

    public final boolean isEmpty() {
        return root == null;
    }
}
