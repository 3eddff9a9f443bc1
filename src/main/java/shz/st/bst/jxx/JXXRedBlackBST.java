/*
 * Adds range counting, floor and ceiling lookup, and ordered key listing to the red-black tree
 * from RedBlackBST, for nodes that hold a primitive long key. Counting and floor/ceil follow a
 * single root-to-leaf path in a loop, keeping a running total or the best candidate so far.
 * Listing recurses and appends keys in ascending order to a JLinkedQueue, which is returned as the
 * Iterable. Two-sided queries descend to the first node inside [lo, hi], then split into a
 * one-sided query on each of its subtrees. Every public method starts at root() and casts nodes to
 * this Node type.
 */
package shz.st.bst.jxx;

import shz.queue.JLinkedQueue;
import shz.st.bst.RedBlackBST;

/**
 * 基于long类型key的红黑树。
 */
@SuppressWarnings("unused")
public abstract class JXXRedBlackBST extends RedBlackBST<Long> {
    /**
     * Stores the key as a primitive long; key(...) boxes it for the generic base class.
     */
    protected abstract static class Node extends RedBlackBST.Node {
        protected long key;

        protected Node(final long key, final boolean red) {
            super(red);

            this.key = key;
        }
    }

    protected JXXRedBlackBST(final Node root) {
        super(root);
    }

    @Override
    protected final Long key(final RedBlackBST.Node h) {
        return ((Node) h).key;
    }

    /* 范围查询 */

    /**
     * 查找操作 - 小于等于hi的键数量
     *
     * @param hi 键
     * @return 小于等于hi的键数量
     */
    public final int sizeLe(final long hi) {
        return sizeLe((Node) root(), hi);
    }

    /**
     * Moving right from a node whose key is <= hi counts that node plus its left subtree as
     * measured by size, since all keys there are smaller. Example: root 3 with children 1 and 5,
     * hi 4: at 3 add 1+1=2, go right to 5, 4<5 so go left to null, result 2.
     */
    protected final int sizeLe(Node h, final long hi) {
        int res = 0;
        while (h != null) if (hi < h.key) h = (Node) h.left();
        else {
            res += 1 + size(h.left);

            h = (Node) h.right();
        }

        return res;
    }

    /**
     * 查找操作 - 大于等于lo的键数量
     *
     * @param lo 键
     * @return 大于等于lo的键数量
     */
    public final int sizeGe(final long lo) {
        return sizeGe((Node) root(), lo);
    }

    /**
     * Mirror of sizeLe: a node whose key is >= lo counts itself plus its right subtree before the
     * walk moves left.
     */
    protected final int sizeGe(Node x, final long lo) {
        int res = 0;
        while (x != null) if (lo > x.key) x = (Node) x.right();
        else {
            res += 1 + size(x.right);

            x = (Node) x.left();
        }

        return res;
    }

    /**
     * 查找操作 - 范围在[lo, hi]之间的键数量
     *
     * @param lo 小键
     * @param hi 大键
     * @return 范围在[lo, hi]之间的键数量
     */
    public final int size(final long lo, final long hi) {
        // An inverted range throws instead of returning 0.
        if (lo > hi) throw new IllegalArgumentException();

        return size((Node) root(), lo, hi);
    }

    /**
     * Skips right past keys below lo until the first node with lo <= key <= hi. Below that node,
     * left keys only need the >= lo test and right keys only the <= hi test, so two one-sided
     * counts finish the job. When lo equals the key, the left subtree holds smaller keys and is
     * skipped.
     */
    protected final int size(Node x, final long lo, final long hi) {
        int res = 0;
        while (x != null) if (lo > x.key) x = (Node) x.right();
        else if (lo == x.key) {
            res += 1 + sizeLe((Node) x.right(), hi);
            break;
        } else if (hi >= x.key) {
            res += sizeGe((Node) x.left(), lo) + 1 + sizeLe((Node) x.right(), hi);
            break;
        } else x = (Node) x.left();

        return res;
    }

    /**
     * 查找操作 - 小于等于key的最大键（floor）
     *
     * @param key 键
     * @return <=key的最大键，不存在则返回null
     */
    public final Long floor(final long key) {
        Node h = floor((Node) root(), key);

        return h == null ? null : h.key;
    }

    /**
     * An exact match returns at once. Otherwise each node smaller than key becomes the candidate
     * as the walk turns right, and the last candidate is the floor, or null if the walk never
     * turned right.
     */
    protected final Node floor(Node h, final long key) {
        Node res = null;
        while (h != null) if (key == h.key) return h;
        else if (key < h.key) h = (Node) h.left();
        else {
            res = h;

            h = (Node) h.right();
        }

        return res;
    }

    /**
     * 查找操作 - 大于等于key的最小键（ceil）
     *
     * @param key 键
     * @return >=key的最小键，不存在则返回null
     */
    public final Long ceil(final long key) {
        Node h = ceil((Node) root(), key);

        return h == null ? null : h.key;
    }

    /**
     * Mirror of floor: nodes larger than key become candidates as the walk turns left.
     */
    protected final Node ceil(Node h, final long key) {
        Node res = null;
        while (h != null) if (key == h.key) return h;
        else if (key > h.key) h = (Node) h.right();
        else {
            res = h;

            h = (Node) h.left();
        }

        return res;
    }

    /* 键迭代器 */

    /**
     * 查找操作 - 所有键（中序）
     *
     * @return 所有键（中序）
     */
    public final Iterable<Long> keys() {
        JLinkedQueue queue = JLinkedQueue.of();

        keys((Node) root(), queue);

        return queue;
    }

    /**
     * In-order recursion yields ascending keys, and its stack depth follows the tree height.
     */
    protected final void keys(final Node h, final JLinkedQueue queue) {
        if (h == null) return;

        keys((Node) h.left(), queue);

        queue.offer(h.key);

        keys((Node) h.right(), queue);
    }

    /**
     * 查找操作 - 小于等于hi的所有键（中序）
     *
     * @param hi 大键
     * @return 小于等于hi的所有键（中序）
     */
    public final Iterable<Long> keysLe(final long hi) {
        JLinkedQueue queue = JLinkedQueue.of();

        keysLe((Node) root(), queue, hi);

        return queue;
    }

    /**
     * When the node is <= hi, its left subtree is smaller still, so it is listed by the unfiltered
     * in-order walk.
     */
    protected final void keysLe(final Node h, final JLinkedQueue queue, final long hi) {
        if (h == null) return;

        if (hi < h.key) keysLe((Node) h.left(), queue, hi);
        else {
            keys((Node) h.left(), queue);

            queue.offer(h.key);

            keysLe((Node) h.right(), queue, hi);
        }
    }

    /**
     * 查找操作 - 大于等于lo的所有键（中序）
     *
     * @param lo 小键
     * @return 大于等于lo的所有键（中序）
     */
    public final Iterable<Long> keysGe(final long lo) {
        JLinkedQueue queue = JLinkedQueue.of();

        keysGe((Node) root(), queue, lo);

        return queue;
    }

    /**
     * Mirror of keysLe: when the node is >= lo, its right subtree is listed unfiltered.
     */
    protected final void keysGe(final Node h, final JLinkedQueue queue, final long lo) {
        if (h == null) return;

        if (lo > h.key) keysGe((Node) h.right(), queue, lo);
        else {
            keysGe((Node) h.left(), queue, lo);

            queue.offer(h.key);

            keys((Node) h.right(), queue);
        }
    }

    /**
     * 查找操作 - [lo, hi]之间的所有键（中序）
     *
     * @param lo 小键
     * @param hi 大键
     * @return [lo, hi]之间的所有键（中序）
     */
    public final Iterable<Long> keys(final long lo, final long hi) {
        if (lo > hi) throw new IllegalArgumentException();

        JLinkedQueue queue = JLinkedQueue.of();

        keys((Node) root(), queue, lo, hi);

        return queue;
    }

    /**
     * Uses the same split as the size(x, lo, hi) count, appending the left part, then the node,
     * then the right part, so the output stays ascending.
     */
    protected final void keys(final Node h, final JLinkedQueue queue, final long lo, final long hi) {
        if (h == null) return;

        if (lo > h.key) keys((Node) h.right(), queue, lo, hi);
        else if (lo == h.key) {
            queue.offer(h.key);

            keysLe((Node) h.right(), queue, hi);
        } else if (hi >= h.key) {
            keysGe((Node) h.left(), queue, lo);

            queue.offer(h.key);

            keysLe((Node) h.right(), queue, hi);
        } else keys((Node) h.left(), queue, lo, hi);
    }
}
