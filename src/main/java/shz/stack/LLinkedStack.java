/*
 * A singly linked LIFO stack: push links a new node in front of top and counts it, and pop unlinks
 * the top node and returns its value.
 */
package shz.stack;

import shz.linked.ConcurrentLSNode;

//泛型链表栈
public class LLinkedStack<E> {

    /**
     * 栈顶
     */
    protected ConcurrentLSNode<E> top;

    /**
     * 元素个数
     */
    protected int size;

    protected LLinkedStack() {
    }

    /**
     * @return {@link #LLinkedStack()}
     */
    public static <E> LLinkedStack<E> of() {
        return new LLinkedStack<>();
    }

    /**
     * @param e 压栈的元素
     */
    public final void push(E e) {
        ConcurrentLSNode<E> node = ConcurrentLSNode.of(e);
        node.next(top);
        top = node;
        size++;
    }

    /**
     * @return 弹出的栈顶元素
     */
    public final E pop() {
        // Popping an empty stack calls next() on a null top and throws NullPointerException.
        ConcurrentLSNode<E> node = top;
        top = node.next();
        size--;
        return node.val;
    }

    public final int size() {
        return size;
    }
}
