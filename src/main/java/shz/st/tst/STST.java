/*
 * Maps char-array keys to primitive short values in a ternary search trie, where each node holds
 * one character with left and right links for smaller and larger characters and a mid link to the
 * next position. put builds the path recursively and marks the last node as a leaf holding the
 * value. Lookups reach a node through the inherited search, and the collector walks its subtree
 * with a stack, queuing leaf values.
 */
package shz.st.tst;

import java.util.Collections;
import java.util.function.Predicate;

import shz.queue.SArrayQueue;
import shz.stack.LLinkedStack;

//$ 三路搜索单词树短整型值表.
public class STST extends TST {
    //$ TST结点.
    //§ 键字符char.
    //§ 值val short.
    protected static final class Node extends TST.Node {
        //§ 构建TST结点.
        public Node(final char c) {
            super(c);
        }
        //§ 值.
        public short val;
    }

    //$ 构建.
    protected STST() {}
    //$ 获得实例.
    public static STST of() {
        return new STST();
    }

    //$ 插入.
    public final void put(final char[] word, final short val) {
        // Only the key is checked because a short cannot be null; a value of 0 is stored like any
        // other.
        if (word == null) throw new NullPointerException();
        root = put(root(), word, val, 0);
    }
    //$ 插入.
    protected final Node put(Node x, final char[] word, final short val, final int depth) {
        if (x == null) x = new Node(word[depth]);
        // Depth advances only along mid, after a character matches; left and right compare the
        // same position against a sibling.
        if (word[depth] < x.c) x.left = put(x.left(), word, val, depth);
        else if (word[depth] > x.c) x.right = put(x.right(), word, val, depth);
        else if (depth < word.length - 1) x.mid = put(x.mid(), word, val, depth + 1);
        else {
            x.val = val;
            // Without the leaf mark, a node that only lies on the path of a longer key could not
            // be told apart from a stored key.
            x.leaf = true;
        }
        return x;
    }

    //$ 查找, 获得.
    public final Short get(final char[] word) {
        if (word == null) throw new NullPointerException();
        final Node x = get(root, word, 0);
        if (x == null || !x.leaf) return null;
        // The short is boxed so that null can report an absent key while 0 stays a valid stored
        // value.
        return x.val;
    }
    //$ 查找所有.
    public final Iterable<Short> getAll() {
        return get(root(), false);
    }
    //$ 查找.
    protected final Iterable<Short> get(final Node x, final boolean prefix) {
        if (x == null) return Collections.emptyList();
        final SArrayQueue queue = SArrayQueue.of();
        // In prefix mode x is the prefix's last character, so its own value and its siblings are
        // skipped and only the mid subtree is searched.
        if (!prefix && x.leaf) queue.offer(x.val);
        final LLinkedStack<Node> stack = LLinkedStack.of();
        if (x.mid != null) stack.push(x.mid());
        if (!prefix) {
            if (x.left != null) stack.push(x.left());
            if (x.right != null) stack.push(x.right());
        }
        while (stack.size() > 0) {
            final Node pop = stack.pop();
            if (pop.leaf) queue.offer(pop.val);
            push(stack, pop);
        }
        // The shared empty list is returned rather than an empty queue.
        return queue.isEmpty() ? Collections.emptyList() : queue;
    }
    //$ 压结点.
    private void push(final LLinkedStack<Node> stack, final Node x) {
        if (x.left != null) stack.push(x.left());
        if (x.mid != null) stack.push(x.mid());
        if (x.right != null) stack.push(x.right());
    }

    //$ 前缀匹配所有.
    public final Iterable<Short> getByPrefix(final char[] prefix) {
        if (prefix == null) throw new NullPointerException();
        final Node x = get(root, prefix, 0);
        if (x == null) return Collections.emptyList();
        return get(x, true);
    }

    //$ 获取值满足条件的键字符序列, limit不大于0时不限数量.
    public final Iterable<char[]> getChars(final Predicate<Short> predicate, final int limit) {
        // A null predicate accepts every node, and the cast reaches the short value held by this
        // class's node type.
        return getChars0(x -> predicate == null || predicate.test(((Node)x).val), limit);
    }
}
