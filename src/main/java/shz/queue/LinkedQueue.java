/*
 * Base for singly linked queues, where subclasses maintain head, tail and size and supply get to
 * extract an element from a node. Iteration starts at the head seen when the iterator is created
 * and follows each node's next() until null. Emptiness is judged by head being null, not by size.
 */
package shz.queue;

import java.util.Iterator;

import shz.linked.SNode;

@SuppressWarnings("all")
public abstract class LinkedQueue<E> implements Iterable<E> {
    protected SNode tail, head;
    protected int size;

    protected LinkedQueue() {
    }

    protected abstract E get(SNode node);

    public final class LinkedQueueIterator implements Iterator<E> {
        private SNode current = head;

        @Override
        public boolean hasNext() {
            return current != null;
        }

        @Override
        public E next() {
            E val = get(current);
            current = current.next();
            return val;
        }
    }

    @Override
    public Iterator<E> iterator() {
        return new LinkedQueueIterator();
    }

    public int size() {
        return size;
    }

    public boolean isEmpty() {
        return head == null;
    }
}
