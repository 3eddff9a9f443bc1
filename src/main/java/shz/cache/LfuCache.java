/*
 * Keeps a bounded key-value cache that evicts the least frequently used key, holding each value
 * through a Reference made by getReference. The cache map ties each key to a Node carrying its
 * list node, an atomic use counter and the reference. The times skip list maps each use count, in
 * ascending order, to a sentinel-bounded list of the keys with that count. Every get and put
 * unlinks the key's node from its current count list, bumps the counter, then appends the node to
 * the tail of the list for the new count, so within one count the earliest-appended key sits at
 * the front. Entries whose reference is cleared or enqueued are dropped lazily by get, size and
 * put.
 */
package shz.cache;

import static java.util.Objects.isNull;
import static java.util.Objects.nonNull;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.util.Comparator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicInteger;

import shz.linked.ConcurrentLDNode;

/**
 * LFU缓存实现,默认使用软引用
 * <ul>
 *     <li>HashMap增删改查的时间复杂度为O(1)</li>
 *     <li>ConcurrentSkipListMap增删改查的时间复杂度为O(log(n))</li>
 *     <li>双向链表增删改查的时间复杂度为O(1)</li>
 * </ul>
 */
@SuppressWarnings("unused")
public final class LfuCache<K, V> extends LocalCache<K, V> {
    //容量
    private final int capacity;
    //cacheMap
    private final ConcurrentHashMap<K, Node<K, V>> cache;
    //timesMap
    private final ConcurrentSkipListMap<Integer, HT<K>> times;

    //k-v节点
    private static class Node<K, V> {
        /**
         * The same list node object moves from one count list to the next as the counter grows.
         */
        private final ConcurrentLDNode<K> node;
        /**
         * Counts get/put touches; the node sits in the times list keyed by the current value of
         * this counter.
         */
        private final AtomicInteger times;
        /**
         * Not final: put replaces it with a fresh reference each time an existing key is updated.
         */
        private Reference<V> ref;

        private Node(K key, Reference<V> ref) {
            this.node = ConcurrentLDNode.of(key);
            this.times = new AtomicInteger();
            this.ref = ref;
        }
    }

    //哨兵节点
    private static class HT<K> {
        /**
         * Sentinels bounding one count's list; the list counts as empty when head.next() returns
         * tail.
         */
        private final ConcurrentLDNode<K> head, tail;

        @SuppressWarnings("all")
        private HT() {
            this.head = this.tail = ConcurrentLDNode.of(null);
            this.head.next(this.tail);
            this.tail.prev(this.head);
        }
    }

    /**
     * 构造器
     *
     * @param capacity 容量
     * @param refType  引用类型
     * @param queue    引用队列
     */
    public LfuCache(int capacity, RefType refType, ReferenceQueue<? super V> queue) {
        super(refType, queue);
        this.capacity = capacity;

        // Capacity only sizes the map initially; the limit itself is kept by the eviction loop in
        // put.
        this.cache = new ConcurrentHashMap<>(capacity);
        //按使用次数升序排列
        this.times = new ConcurrentSkipListMap<>(Comparator.comparingInt(t -> t));
    }

    public LfuCache(int capacity, RefType refType) {
        this(capacity, refType, null);
    }

    public LfuCache(int capacity) {
        this(capacity, RefType.SOFT);
    }

    @Override
    public V get(K key) {
        final Node<K, V> node = cache.get(key);
        if (isNull(node)) return null;

        //从队列移除节点,必须先移除再重新加入
        final int useTimes = node.times.getAndIncrement();
        // useTimes is the count before the increment, so the node is unlinked from the list it
        // actually sits in; e.g. a key read once after its first put leaves list 1 and joins list
        // 2.
        this.poll(useTimes, node.node);
        //检查引用是否有效
        if (isNull(node.ref) || node.ref.isEnqueued() || isNull(node.ref.get())) {
            // The node is already unlinked from every list here, so removing it from the map drops
            // the dead entry completely.
            cache.remove(key);
            return null;
        }
        //加入新使用次数对应的队列
        this.offer(node.times.get(), node.node);
        return node.ref.get();
    }

    //从队列移除节点
    private K poll(int useTimes, ConcurrentLDNode<K> node) {
        // Detaches the node from whichever count list currently holds it.
        node.poll();

        //队列为空移除哨兵节点
        final HT<K> ht = times.get(useTimes);
        // Removes the count's bucket once its list is empty, so empty counts do not linger and the
        // eviction poll finds a populated list at firstKey.
        if (nonNull(ht) && ht.head.next() == ht.tail)
            times.remove(useTimes);

        //返回移除节点的key
        return node.val;
    }

    //加入对应使用次数的队列尾部
    private void offer(int useTimes, ConcurrentLDNode<K> node) {
        // Creates the count's sentinel list on first use and appends at the tail, leaving the
        // earliest arrival at the head for eviction.
        this.times.computeIfAbsent(useTimes, k -> new HT<>()).tail.addPrev(node);
    }

    @Override
    public void put(K key, V val) {
        Node<K, V> node = cache.get(key);
        if (isNull(node)) {
            //cache空间已经达到容量
            K k;
            // Evicts least-used keys until there is room; e.g. capacity 2 holding a (count 3) and
            // b (count 1) evicts b before a third key goes in. A null from poll() ends the loop
            // when no count list is left.
            while (cache.size() >= capacity && (k = poll()) != null) {
                cache.remove(k);
            }
            //放入新节点
            node = cache.computeIfAbsent(key, t -> new Node<>(key, getReference(val)));
        }
        //从队列移除节点,必须先移除再重新加入
        final int useTimes = node.times.getAndIncrement();
        // A brand-new node has counter 0, so it leaves this put in list 1; an existing key gains
        // one more touch.
        this.poll(useTimes, node.node);
        //检查引用是否有效
        if (isNull(node.ref) || node.ref.isEnqueued()) {
            // An enqueued reference cannot be refreshed, so the entry is rebuilt: the recursive
            // put finds no node and inserts a new one.
            cache.remove(key);
            this.put(key, val);
        } else {
            //更新ref
            node.ref = getReference(val);
            //加入队列尾部
            this.offer(node.times.get(), node.node);
        }
    }

    @Override
    public boolean containsKey(K key) {
        final Node<K, V> node = cache.get(key);
        // True only for a live value; unlike get it changes no counter and no list position.
        return nonNull(node) && nonNull(node.ref) && !node.ref.isEnqueued() && nonNull(node.ref.get());
    }

    //移除使用次数最少的节点,返回其key
    private K poll() {
        final Integer firstKey;
        try {
            // firstKey throws on an empty skip list; that case is turned into null so put's
            // eviction loop stops.
            firstKey = times.firstKey();
        } catch (NoSuchElementException e) {
            return null;
        }
        final HT<K> ht = times.get(firstKey);
        // Takes the head of the lowest count's list, the least frequently used key and, among
        // equal counts, the one appended first.
        return isNull(ht) ? null : this.poll(firstKey, ht.head.next());
    }

    @Override
    public int size() {
        // Counts only live values and purges dead ones while walking, so the result can be below
        // the map's entry count and the call changes the cache.
        int size = 0;
        for (Map.Entry<K, Node<K, V>> kv : cache.entrySet()) {
            final Node<K, V> node = kv.getValue();
            if (isNull(node.ref) || node.ref.isEnqueued() || isNull(node.ref.get())) {
                this.poll(node.times.get(), node.node);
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
        this.poll(node.times.get(), node.node);
        if (nonNull(node.ref)) node.ref.clear();
        cache.remove(key);
    }

    @Override
    public void clear() {
        // Unlinks every node before the maps are emptied; times.clear then discards all remaining
        // sentinel lists.
        cache.forEach((key, node) -> {
            if (node == null) return;

            this.poll(node.times.get(), node.node);
            if (nonNull(node.ref)) node.ref.clear();
        });
        cache.clear();
        times.clear();
    }
}
