/*
 * Maps char-array keys to object values in a ternary search trie. Each node holds one character,
 * with left and right links to smaller and larger characters at the same position and a mid link
 * to the next position. put grows the path recursively and marks the last node as a leaf carrying
 * the value. get and getByPrefix find a node through the inherited lookup, and the collector then
 * walks its subtree with an explicit stack, gathering leaf values into a queue.
 */
package shz.st.tst;

import java.util.Collections;
import java.util.function.Predicate;

import shz.queue.LLinkedQueue;
import shz.stack.LLinkedStack;

//$ 三路搜索单词树对象值表.
public class LTST<E> extends TST {
    //$ TST结点.
    //§ 引用类型协变.
    //§ 键字符char.
    //§ 值val E.
    protected final static class Node<E> extends TST.Node {
        //§ 构建TST结点.
        public Node(final char c) {
            super(c);
        }
        //§ 值.
        public E val;
    }

    //$ 构建.
    protected LTST() {}
    //$ 获得实例.
    public static <E> LTST<E> of() {
        return new LTST<>();
    }

    //$ 插入.
    public final void put(final char[] word, final E val) {
        if (word == null || val == null) throw new NullPointerException();
        // The recursion returns the subtree root, so assigning it back is what links the first
        // node created in an empty trie.
        root = put(root(), word, val, 0);
    }
    //$ 插入.
    protected final Node<E> put(Node<E> x, final char[] word, final E val, final int depth) {
        // Missing nodes are created on the way down; putting "ab" into an empty trie makes 'a' at
        // depth 0, follows mid with depth 1, makes 'b' and stores the value on 'b'.
        if (x == null) x = new Node<>(word[depth]);
        // Left and right moves keep the depth because the same character position is compared
        // again against a sibling.
        if (word[depth] < x.c) x.left = put(x.left(), word, val, depth);
        else if (word[depth] > x.c) x.right = put(x.right(), word, val, depth);
        else if (depth < word.length - 1) x.mid = put(x.mid(), word, val, depth + 1);
        else {
            // Repeating a key overwrites its value, and leaf separates a stored key from a node
            // that only lies on the path of a longer key.
            x.val = val;
            x.leaf = true;
        }
        return x;
    }

    //$ 查找, 获得.
    public final E get(final char[] word) {
        if (word == null) throw new NullPointerException();
        final Node<E> x = get(root, word, 0);
        // A node such as 'a' when only "ab" was stored is found but is not a leaf, so the lookup
        // yields null.
        if (x == null || !x.leaf) return null;
        return x.val;
    }
    //$ 查找所有.
    public final Iterable<E> getAll() {
        return get(root(), false);
    }
    //$ 查找.
    protected final Iterable<E> get(final Node<E> x, final boolean prefix) {
        if (x == null) return Collections.emptyList();
        final LLinkedQueue<E> queue = LLinkedQueue.of();
        // Only a whole-trie walk counts x and its left and right links; with a prefix, x is the
        // prefix's last character, whose siblings belong to other keys, so only its mid subtree is
        // walked.
        if (!prefix && x.leaf) queue.offer(x.val);
        final LLinkedStack<Node<E>> stack = LLinkedStack.of();
        if (x.mid != null) stack.push(x.mid());
        if (!prefix) {
            if (x.left != null) stack.push(x.left());
            if (x.right != null) stack.push(x.right());
        }
        // Nodes are popped last-in first-out, so values come out in stack order rather than sorted
        // key order.
        while (stack.size() > 0) {
            final Node<E> pop = stack.pop();
            if (pop.leaf) queue.offer(pop.val);
            push(stack, pop);
        }
        return queue.isEmpty() ? Collections.emptyList() : queue;
    }
    //$ 压结点.
    private void push(final LLinkedStack<Node<E>> stack, final Node<E> x) {
        if (x.left != null) stack.push(x.left());
        if (x.mid != null) stack.push(x.mid());
        if (x.right != null) stack.push(x.right());
    }

    //$ 前缀匹配所有.
    public final Iterable<E> getByPrefix(final char[] prefix) {
        if (prefix == null) throw new NullPointerException();
        final Node<E> x = get(root, prefix, 0);
        if (x == null) return Collections.emptyList();
        return get(x, true);
    }

    //$ 获取值满足条件的键字符序列, limit不大于0时不限数量.
    public final Iterable<char[]> getChars(final Predicate<E> predicate, final int limit) {
        // A null predicate accepts every node; the cast reads the value from this class's node
        // type.
        return getChars0(x -> predicate == null || predicate.test(((Node<E>)x).val), limit);
    }
}
