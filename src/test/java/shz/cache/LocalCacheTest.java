/*
 * Tests the bounded caches LruCache and LfuCache, the unbounded MapCache, SingleCache and
 * ObjectPool, all through public calls. The interface tests loop over a list of caches and pass
 * the class's simple name as the assertion message, so a failure names the cache. Pool tests nest
 * apply calls to hold several objects at once, and an AtomicInteger in the factory counts how many
 * objects were made. Weak and soft references are handled by the gc helper, which tries to get a
 * collection to run before the cleared-value checks.
 */
package shz.cache;

import static org.junit.Assert.*;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class LocalCacheTest {

    /**
     * Capacity is 2. Reading a before putting c makes b the least recently used, so b is the one
     * dropped.
     */
    @Test
    public void lruDropsLeastRecentlyUsedAndGetRefreshes() {
        LruCache<String, Integer> cache = new LruCache<>(2);
        cache.put("a", 1);
        cache.put("b", 2);
        // This read is what moves a ahead of b in recency.
        assertEquals(Integer.valueOf(1), cache.get("a"));
        cache.put("c", 3);
        assertFalse(cache.containsKey("b"));
        assertNull(cache.get("b"));
        assertEquals(Integer.valueOf(1), cache.get("a"));
        assertEquals(Integer.valueOf(3), cache.get("c"));
        assertEquals(2, cache.size());
    }

    /**
     * Capacity is 2, and each put and get counts as a use in the expected outcome.
     */
    @Test
    public void lfuDropsLeastOftenUsedTiesByAge() {
        LfuCache<String, Integer> cache = new LfuCache<>(2);
        cache.put("a", 1);
        cache.put("b", 2);
        cache.put("c", 3); // a and b used once each: the older one, a, goes
        assertFalse(cache.containsKey("a"));
        assertEquals(Integer.valueOf(2), cache.get("b"));
        cache.put("d", 4); // c used once, b twice: c goes although b is older
        assertFalse(cache.containsKey("c"));
        assertEquals(Integer.valueOf(2), cache.get("b"));
        assertEquals(Integer.valueOf(4), cache.get("d"));
        assertEquals(2, cache.size());
    }

    @Test
    public void mapCacheHasNoBound() {
        // The argument 2 does not bound the cache: all 50 entries stay and can be read back.
        MapCache<Integer, String> cache = new MapCache<>(2);
        for (int i = 0; i < 50; i++) cache.put(i, "v" + i);
        assertEquals(50, cache.size());
        for (int i = 0; i < 50; i++) assertEquals("v" + i, cache.get(i));
    }

    @Test
    public void containsKeySizeDeleteAndClearOnEachCache() {
        List<Cache<String, Integer>> caches = new ArrayList<>();
        caches.add(new LruCache<>(4));
        caches.add(new LfuCache<>(4));
        // Autoboxing small ints uses Integer.valueOf's cached instances, so these weak values stay
        // strongly reachable and are not cleared during this test.
        caches.add(new MapCache<>(4, RefType.WEAK));
        for (Cache<String, Integer> cache : caches) {
            String name = cache.getClass().getSimpleName();
            cache.put("a", 1);
            cache.put("b", 2);
            // Putting an existing key replaces its value without adding an entry, so size stays 2.
            cache.put("a", 10);
            assertEquals(name, Integer.valueOf(10), cache.get("a"));
            assertEquals(name, 2, cache.size());
            assertTrue(name, cache.containsKey("b"));
            assertFalse(name, cache.containsKey("x"));
            cache.delete("a");
            // Deleting a key that is absent is expected to change nothing.
            cache.delete("x");
            assertFalse(name, cache.containsKey("a"));
            assertNull(name, cache.get("a"));
            assertEquals(name, 1, cache.size());
            // After clear the cache must still accept new entries, as the puts below check.
            cache.clear();
            assertEquals(name, 0, cache.size());
            assertNull(name, cache.get("b"));
            cache.put("c", 3);
            assertEquals(name, Integer.valueOf(3), cache.get("c"));
            assertEquals(name, 1, cache.size());
        }
    }

    /**
     * The supplier runs only when no value is held: once at first use and again after each clear.
     */
    @Test
    public void singleCacheCreatesTheValueAgainAfterClear() {
        AtomicInteger made = new AtomicInteger();
        SingleCache<String> cache = new SingleCache<>(() -> "v" + made.incrementAndGet());
        assertEquals("v1", cache.get());
        // getNonNull returns the value already held and does not call the supplier again.
        assertEquals("v1", cache.getNonNull());
        assertEquals(1, made.get());
        cache.clear();
        assertEquals("v2", cache.get());
        cache.clear();
        assertEquals("v3", cache.getNonNull());
    }

    /**
     * With one pooled object, the same StringBuilder is lent each time. The pool does not reset
     * it, so the appended characters pile up to "#1ab".
     */
    @Test
    public void objectPoolLendsAnObjectAndTakesItBack() {
        AtomicInteger made = new AtomicInteger();
        ObjectPool<StringBuilder> pool = new ObjectPool<>(() -> new StringBuilder("#" + made.incrementAndGet()), 1);
        assertEquals("#1a", pool.apply(sb -> sb.append('a').toString()));
        pool.accept(sb -> sb.append('b'));
        // The count stays at 1, which shows that no second object was made.
        assertEquals("#1ab", pool.apply(StringBuilder::toString));
        assertEquals(1, made.get());
        assertEquals(1, pool.size());
    }

    /**
     * The arguments used here are a factory, a no-op action for objects the pool drops, 2, 1, soft
     * references and null.
     */
    @Test
    public void objectPoolCreatesNewObjectsUpToItsCapacity() {
        AtomicInteger made = new AtomicInteger();
        ObjectPool<StringBuilder> pool = new ObjectPool<>(() -> new StringBuilder("#" + made.incrementAndGet()),
                sb -> { }, 2, 1, RefType.SOFT, null);
        // The outer borrow gets #1 and the inner one gets #2 while #1 is still lent; at that point
        // size reports 2.
        assertEquals("#1 #2 2", pool.apply(a -> a + " " + pool.apply(b -> b + " " + pool.size())));
        // only maxIdle (1) objects are kept: the one released first (#2)
        assertEquals(1, pool.size());
        // The next borrow is served from the idle list, so no new object is made.
        assertEquals("#2", pool.apply(StringBuilder::toString));
        assertEquals(2, made.get());
        // all in use at capacity: no third object
        assertEquals("#2 #3 null", pool.apply(a -> a + " " + pool.apply(b -> b + " " + pool.apply(c -> c))));
        assertEquals(3, made.get());
    }

    @Test
    public void objectPoolClosesAnObjectGivenBackToAFullIdleList() {
        List<Object> closed = new ArrayList<>();
        // closed::add records each object passed to the second argument, which happens when the
        // pool drops an object.
        ObjectPool<Object> pool = new ObjectPool<>(Object::new, closed::add, 2, 1, RefType.SOFT, null);
        // the inner object goes back to the idle list first, then the outer one finds it full
        Object a = pool.apply(x -> pool.apply(b -> x));
        // The outer object x, which is what apply returned, is the one found closed.
        assertEquals(Collections.singletonList(a), closed);
        assertEquals(1, pool.size());
    }

    /**
     * A weak reference to an object nothing else holds is cleared once a collection runs. Up to 20
     * System.gc() calls are made until that happens, though no collection is guaranteed.
     */
    private static void gc() {
        WeakReference<Object> probe = new WeakReference<>(new Object());
        for (int i = 0; i < 20 && probe.get() != null; i++) System.gc();
    }

    @Test
    public void objectPoolPoolsNoNullAndReusesAfterClear() {
        AtomicInteger made = new AtomicInteger();
        ObjectPool<StringBuilder> pool = new ObjectPool<>(() -> new StringBuilder("#" + made.incrementAndGet()),
                sb -> { }, 3, 2, RefType.SOFT, null);
        // the fourth nested borrow is past capacity: it is lent null, and the null is not counted back
        assertEquals("#2 #1 #3 null", pool.apply(a -> a + " " + pool.apply(b -> b + " " + pool.apply(c -> c + " " + pool.apply(d -> d)))));
        assertEquals(2, pool.size());
        // clear empties the pool's count. Objects lent before the clear are not reused afterwards,
        // since the next borrow makes #4.
        pool.clear();
        assertEquals(0, pool.size());
        // given back after clear, the object is pooled again
        assertEquals("#4", pool.apply(StringBuilder::toString));
        assertEquals("#4", pool.apply(StringBuilder::toString));
        assertEquals(4, made.get());
    }

    /**
     * Each cache gets one value held by a local variable and one held only by the cache. After gc,
     * the second one must read as absent from containsKey, size and get alike.
     */
    @Test
    public void clearedWeakValuesCountAsGone() {
        ObjectPool<Object> pool = new ObjectPool<>(Object::new, o -> { }, 2, 1, RefType.WEAK, null);
        List<Cache<String, Object>> caches = new ArrayList<>();
        caches.add(new LruCache<>(4, RefType.WEAK));
        caches.add(new LfuCache<>(4, RefType.WEAK));
        caches.add(new MapCache<>(4, RefType.WEAK));
        // The local variable keeps this object strongly reachable through every assertion below,
        // so its weak entries stay.
        Object kept = new Object();
        for (Cache<String, Object> cache : caches) {
            cache.put("keep", kept);
            cache.put("tmp", new Object());
        }
        gc();
        for (Cache<String, Object> cache : caches) {
            String name = cache.getClass().getSimpleName();
            assertFalse(name, cache.containsKey("tmp"));
            assertTrue(name, cache.containsKey("keep"));
            assertEquals(name, 1, cache.size());
            assertNull(name, cache.get("tmp"));
            assertSame(name, kept, cache.get("keep"));
        }
        // A pool with weak references must still lend a non-null object after the collection.
        assertNotNull(pool.apply(o -> o));
    }
}
