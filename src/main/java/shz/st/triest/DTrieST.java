/*
 * Maps words over a fixed alphabet to double values stored in trie nodes with one child slot per
 * alphabet character. Writes and reads follow the word's path from the root, and only writes
 * create missing nodes. Bulk reads collect every node flagged as a word end beneath a starting
 * node, depth first, into a queue returned as an Iterable.
 */
package shz.st.triest;

import java.util.Collections;
import java.util.function.Predicate;

import shz.queue.DLinkedQueue;
import shz.stack.LLinkedStack;

public class DTrieST extends TrieST {
    protected static final class Node extends TrieST.Node {
        public double val;

        public Node(int r) {
            super(r);
        }
    }

    protected DTrieST(char[] chars) {
        super(chars);
        // The root must be this class's Node, since getChars casts every node it visits to this
        // Node to read its double.
        root = new Node(chars.length);
    }

    public static DTrieST of(char[] chars) {
        if (chars == null || chars.length == 0) throw new NullPointerException();
        return new DTrieST(chars);
    }

    public final void put(char[] word, double val) {
        check(word);
        Node x = root();
        for (char c : word) {
            final int i = idx(c);
            if (x.next[i] == null) x.next[i] = new Node(chars.length);
            x = x.next(i);
        }
        x.val = val;
        x.leaf = true;
    }

    public final Double get(char[] word) {
        check(word);
        final Node x = get(root, word, word.length);
        // Returns null for unknown words and for prefix-only nodes, whose leaf flag is unset.
        return x != null && x.leaf ? x.val : null;
    }

    public final Iterable<Double> getAll() {
        return get(root(), false);
    }

    protected final Iterable<Double> get(Node x, boolean prefix) {
        final DLinkedQueue queue = DLinkedQueue.of();
        if (!prefix && x.leaf) queue.offer(x.val);
        final LLinkedStack<Node> stack = LLinkedStack.of();
        push(stack, x);
        while (stack.size() > 0) {
            final Node pop = stack.pop();
            if (pop.leaf) queue.offer(pop.val);
            push(stack, pop);
        }
        // An empty result is returned as the shared empty list rather than the empty queue.
        return queue.isEmpty() ? Collections.emptyList() : queue;
    }

    private void push(LLinkedStack<Node> stack, Node x) {
        if (x.next == null) return;
        // For a node with children in slots 0 and 2, slot 0 is pushed first and so popped last.
        for (int i = 0; i < chars.length; i++) if (x.next[i] != null) stack.push(x.next(i));
    }

    public final Iterable<Double> getByPrefix(char[] prefix) {
        check(prefix);
        final Node x = get(root, prefix, prefix.length);
        if (x == null) return Collections.emptyList();
        return get(x, true);
    }

    public final Iterable<char[]> getChars(Predicate<Double> predicate, int limit) {
        return getChars0((x) -> predicate == null || predicate.test(((Node) x).val), limit);
    }
}
