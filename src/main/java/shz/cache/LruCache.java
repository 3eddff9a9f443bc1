/*
 * Keeps a bounded key-value cache that evicts the least recently used key, holding each value
 * through a Reference made by getReference. The cache map ties each key to a Node with its list
 * node and reference, and one list between the head and tail sentinels orders keys by last use,
 * oldest next to head. Each get or put unlinks the key's node and appends it before tail, and put
 * evicts from the head side while the map is at capacity. Entries whose reference is cleared or
 * enqueued are dropped lazily by get, size and put.
 */
package shz.cache;

import static java.util.Objects.isNull;
import static java.util.Objects.nonNull;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import shz.linked.ConcurrentLDNode;

/**
 * LRU缓存实现,默认使用软引用
 */
@SuppressWarnings("unused")
public final class LruCache<K, V> extends LocalCache<K, V> {
    //容量
    private final int capacity;
    //cacheMap
    private final ConcurrentHashMap<K, Node<K, V>> cache;
    //head哨兵
    private final ConcurrentLDNode<K> head;
    //tail哨兵
    private final ConcurrentLDNode<K> tail;

    private static class Node<K, V> {
        private final ConcurrentLDNode<K> node;
        private Reference<V> ref;

        Node(K key, Reference<V> ref) {
            this.node = ConcurrentLDNode.of(key);
            this.ref = ref;
        }
    }

    /**
     * 构造器
     *
     * @param capacity 容量
     * @param refType  引用类型
     * @param queue    引用队列
     */
    public LruCache(int capacity, RefType refType, ReferenceQueue<? super V> queue) {
        super(refType, queue);
        this.capacity = capacity;

        // Capacity only sizes the map initially; the limit itself comes from put's eviction loop.
        this.cache = new ConcurrentHashMap<>(capacity);
        this.head = this.tail = ConcurrentLDNode.of(null);
        this.head.next(this.tail);
        this.tail.prev(this.head);
    }

    public LruCache(int capacity, RefType refType) {
        this(capacity, refType, null);
    }

    public LruCache(int capacity) {
        this(capacity, RefType.SOFT);
    }

    @Override
    public V get(K key) {
        final Node<K, V> node = cache.get(key);
        if (isNull(node)) return null;

        //从队列移除节点,必须先移除再重新加入
        this.poll(node.node);
        //检查引用是否有效
        if (isNull(node.ref) || node.ref.isEnqueued() || isNull(node.ref.get())) {
            // The node is already unlinked from the list, so removing it from the map drops the
            // dead key from both structures.
            cache.remove(key);
            return null;
        }
        //加入队列尾部
        this.offer(node.node);
        return node.ref.get();
    }

    //从队列移除节点
    private K poll(ConcurrentLDNode<K> node) {
        // Returns the key so put's eviction loop can remove the same entry from the map.
        node.poll();

        return node.val;
    }

    //加入队列尾部
    private void offer(ConcurrentLDNode<K> node) {
        // Tail insertion makes the most recently touched key the last one to be evicted.
        this.tail.addPrev(node);
    }

    @Override
    public void put(K key, V val) {
        Node<K, V> node = cache.get(key);
        if (isNull(node)) {
            //cache空间已经达到容量,移除队列头节点
            K k;
            // head.next() is the least recently used key; e.g. with capacity 2, put a, put b, get
            // a, then put c evicts b. An empty list yields the sentinel, whose null value ends the
            // loop.
            while (cache.size() >= capacity && (k = poll(head.next())) != null) {
                cache.remove(k);
            }
            //放入新节点
            node = cache.computeIfAbsent(key, t -> new Node<>(key, getReference(val)));
        }
        //从队列移除节点,必须先移除再重新加入
        this.poll(node.node);
        //检查引用是否有效
        if (isNull(node.ref) || node.ref.isEnqueued()) {
            // An enqueued reference cannot be reused, so the entry is removed and put runs again
            // to insert a fresh node.
            cache.remove(key);
            this.put(key, val);
        } else {
            //更新ref
            node.ref = getReference(val);
            //加入队列尾部
            this.offer(node.node);
        }
    }

    @Override
    public boolean containsKey(K key) {
        final Node<K, V> node = cache.get(key);
        // True only for a live value; it leaves the recency order unchanged.
        return nonNull(node) && nonNull(node.ref) && !node.ref.isEnqueued() && nonNull(node.ref.get());
    }

    @Override
    public int size() {
        // Purges dead entries while counting, so the result can be below the map's entry count.
        int size = 0;
        for (Map.Entry<K, Node<K, V>> kv : cache.entrySet()) {
            final Node<K, V> node = kv.getValue();
            if (isNull(node.ref) || node.ref.isEnqueued() || isNull(node.ref.get())) {
                this.poll(node.node);
                cache.remove(kv.getKey());
            } else size++;
        }
        return size;
    }

    @Override
    public void delete(K key) {
        final Node<K, V> node = cache.get(key);
        if (isNull(node)) return;

        //同get
        this.poll(node.node);
        if (nonNull(node.ref)) node.ref.clear();
        cache.remove(key);
    }

    @Override
    public void clear() {
        // Every node is unlinked first, then the map is emptied and the sentinels are reset to the
        // empty state the constructor builds.
        cache.forEach((key, node) -> {
            if (node == null) return;

            this.poll(node.node);
            if (nonNull(node.ref)) node.ref.clear();
        });
        cache.clear();
        this.head.next(this.tail);
        this.tail.prev(this.head);
    }
}
