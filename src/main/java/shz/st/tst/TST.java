/*
 * Holds the structure shared by the typed ternary search tries: nodes carrying a character, a
 * word-end flag and three children, plus the root. Subclasses create nodes and store values; this
 * base finds the node of a word's last character, clears word ends on delete, and lists stored
 * words in character order with an optional filter and limit.
 */
package shz.st.tst;

import java.util.Collections;
import java.util.Iterator;
import java.util.function.Predicate;

import shz.queue.CArrayQueue;
import shz.queue.LLinkedQueue;

//$ 三路搜索单词树抽象结构.
@SuppressWarnings("all")
public abstract class TST {
    //$ TST结点.
    protected static abstract class Node {
        //§ 键字符char, 最后拐点表示是否是一个单词bool.
        public char c; public boolean leaf;
        //§ 左子树, 中子树, 右子树.
        public Node left, mid, right;
        //§ 构建TST结点.
        protected Node(final char c) {
            this.c = c;
        }
        //§ 左子树类型协变.
        public final <T extends Node> T left() {
            return (T)left;
        }
        //§ 中子树类型协变.
        public final <T extends Node> T mid() {
            return (T)mid;
        }
        //§ 右子树类型协变.
        public final <T extends Node> T right() {
            return (T)right;
        }
    }

    //$ 根结点.
    protected Node root;

    //$ 构建.
    protected TST() {}

    //$ 根结点类型协变.
    protected final <T extends Node> T root() {
        return (T)root;
    }

    //$ 查找最后一个字符结点.
    protected final <T extends Node> T get(Node x, final char[] word, int depth, final int last) {
        if (x == null) return null;
        if (word[depth] < x.c) return get(x.left, word, depth, last);
        if (word[depth] > x.c) return get(x.right, word, depth, last);
        // Equal characters advance depth down mid until depth reaches last. The node returned may
        // not be a word end, so callers check leaf themselves.
        if (depth < last) return get(x.mid, word, depth + 1, last);
        return (T)x;
    }
    //$ 查找最后一个字符结点.
    protected final <T extends Node> T get(final Node x, final char[] word, final int depth) {
        return get(x, word, depth, word.length - 1);
    }

    //$ 删除给定的单词.
    public final void delete(final char[] word) {
        if (word == null) throw new NullPointerException();
        // Words of length zero or one only clear the flag. An empty word throws
        // ArrayIndexOutOfBoundsException when the root is non-null.
        if (word.length < 2) {
            final Node x = get(root, word, 0);
            if (x != null) x.leaf = false;
            return;
        }
        final Node p = get(root, word, 0, word.length - 2);
        if (p == null) return;
        // 最后一个字符只可能在倒数第二个字符结点的中子树里
        final Node x = get(p.mid, word, word.length - 1);
        if (x == null) return;
        x.leaf = false;
        // Only a childless node that is p's direct mid child is unlinked. For example, with "ab"
        // and "ac" stored, 'c' hangs off 'b'.right, so deleting "ac" just clears its flag;
        // deleting "ab" then keeps 'b', which still has a right child.
        if (x == p.mid && x.left == null && x.mid == null && x.right == null) p.mid = null;
    }

    //$ 获取所有字符序列.
    protected final Iterable<char[]> getChars0(final Predicate<Node> predicate, final int limit) {
        final LLinkedQueue<char[]> result = LLinkedQueue.of();
        final CArrayQueue key = CArrayQueue.of(16);
        getChars0(result, key, root, predicate, limit);
        return result.isEmpty() ? Collections.emptyList() : result;
    }
    //$ 获取所有字符序列.
    private void getChars0(final LLinkedQueue<char[]> result, final CArrayQueue key,
                           final Node x, final Predicate<Node> predicate, final int limit) {
        // The limit check on entry adds at most one word per call, so the result never exceeds
        // limit. Once the limit is reached, every remaining call returns at once.
        if (x == null || (limit > 0 && result.size() >= limit)) return;
        if (x.leaf && predicate.test(x)) {
            char[] chars = new char[key.size() + 1]; int i = 0;
            final Iterator<Character> it = key.iterator();
            while (it.hasNext()) chars[i++] = it.next();
            chars[i] = x.c;
            result.offer(chars);
        }
        // Visiting left, self, mid, right lists words in char order. key holds the characters of
        // the mid edges taken so far; each is offered before its mid descent and removed after it.
        if (x.left != null) getChars0(result, key, x.left, predicate, limit);
        if (x.mid != null) {
            key.offer(x.c);
            getChars0(result, key, x.mid, predicate, limit);
            key.removeTail();
        }
        if (x.right != null) getChars0(result, key, x.right, predicate, limit);
    }
}
