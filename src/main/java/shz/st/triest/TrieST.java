/*
 * Holds the shared machinery of an R-way trie over a fixed alphabet: a root node with one child
 * slot per alphabet character, checking words against the alphabet, walking a prefix down to a
 * node, and a depth-first collection of stored words. Subclasses create the nodes and set root;
 * get and getChars0 only read that structure. getChars0 keeps the current path in a character
 * queue. It appends a character before descending into a child and removes it from the tail
 * afterwards, so the queue always spells the path from the root to the node being visited.
 */
package shz.st.triest;

import java.util.Collections;
import java.util.Iterator;
import java.util.function.Predicate;

import shz.queue.CArrayQueue;
import shz.queue.LLinkedQueue;

/**
 * 基于给定字母表的R向单词查找树抽象结构
 */
@SuppressWarnings("unchecked")
public abstract class TrieST {

    /**
     * 单词查找树结点
     */
    protected static abstract class Node {
        /**
         * 子结点, 下标为字符在字母表中的位置
         */
        public final Node[] next;
        /**
         * 是否是一个单词的结尾
         */
        public boolean leaf;

        /**
         * Child slots are indexed by idx(c), so r must be at least chars.length for get and
         * getChars0 to stay in bounds; every slot starts null, meaning no child.
         */
        protected Node(int r) {
            next = new Node[r];
        }

        /**
         * 第i个子结点类型协变
         */
        public final <T extends Node> T next(int i) {
            return (T) next[i];
        }
    }

    /**
     * 字母表
     */
    protected final char[] chars;
    /**
     * 根结点
     */
    protected Node root;

    protected TrieST(char[] chars) {
        this.chars = chars;
    }

    /**
     * 根结点类型协变
     */
    protected final <T extends Node> T root() {
        // The cast is unchecked, so a wrong T shows up as a ClassCastException where the caller
        // uses the result.
        return (T) root;
    }

    /**
     * 检查字符序列, 为null或含有字母表以外的字符时抛出异常
     */
    protected final void check(char[] word) {
        if (word == null) throw new NullPointerException();
        // Each character costs a linear scan of the alphabet, so checking takes word length times
        // alphabet size steps.
        for (char c : word) if (idx(c) < 0) throw new IllegalArgumentException();
    }

    /**
     * 返回字符在字母表中的位置, 不在字母表中时返回-1
     */
    protected final int idx(char c) {
        // The scan returns the first match, so a character listed twice in the alphabet always
        // maps to its first position.
        for (int i = 0; i < chars.length; i++) if (chars[i] == c) return i;
        return -1;
    }

    /**
     * 查找由前len个字符到达的结点, 不存在时返回null
     */
    protected final <T extends Node> T get(Node x, char[] word, int len) {
        // A character outside the alphabet gives idx -1 and an ArrayIndexOutOfBoundsException, so
        // words must pass check first; a missing child ends the walk with null, and len 0 returns
        // x itself.
        for (int d = 0; d < len && x != null; d++) x = x.next[idx(word[d])];
        return (T) x;
    }

    /**
     * 获取满足条件的单词, limit大于0时最多获取limit个
     */
    protected final Iterable<char[]> getChars0(Predicate<Node> predicate, int limit) {
        final LLinkedQueue<char[]> result = LLinkedQueue.of();
        final CArrayQueue key = CArrayQueue.of(16);
        getChars0(result, key, root, predicate, limit);
        // An empty result is replaced by the shared empty list instead of returning the queue.
        return result.isEmpty() ? Collections.emptyList() : result;
    }

    private void getChars0(LLinkedQueue<char[]> result, CArrayQueue key, Node x, Predicate<Node> predicate, int limit) {
        // The limit is checked on entry to each node, so once limit words are collected every
        // remaining branch returns at once; a limit of 0 or less means no cap.
        if (x == null || (limit > 0 && result.size() >= limit)) return;
        // The predicate is only consulted on word-ending nodes; words come out depth-first in
        // alphabet order, so a prefix precedes its extensions, e.g. alphabet {a,b} gives a, ab, b.
        if (x.leaf && predicate.test(x)) {
            final char[] word = new char[key.size()];
            int i = 0;
            final Iterator<Character> it = key.iterator();
            while (it.hasNext()) word[i++] = it.next();
            result.offer(word);
        }
        for (int i = 0; i < chars.length; i++) {
            if (x.next[i] == null) continue;
            key.offer(chars[i]);
            getChars0(result, key, x.next[i], predicate, limit);
            // Removing the tail after the recursive call restores the path for the next sibling;
            // without it, characters from earlier branches would leak into later words.
            key.removeTail();
        }
    }
}
