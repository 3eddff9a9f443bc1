/*
 * Runs RedisCache.execute on three methods of this class, reflected by name, together with a
 * function that counts its calls. MapRedis overrides the Redis calls with a map and two sets, so
 * each test can check what was stored, which keys were marked null and which were marked as
 * loading. The @RedisCacheable annotation and the @CacheKey and @HashKey parameters decide the key
 * and whether caching happens at all. The last test checks the key strings built by
 * Cache.generateKey.
 */
package shz.cache.redis;

import static org.junit.Assert.*;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

import org.junit.Test;

import shz.PRException;
import shz.cache.Cache;
import shz.cache.CacheKey;
import shz.cache.CacheParam;

public class RedisCacheTest {

    /** The caller's Redis calls, over maps. */
    static class MapRedis extends RedisCache {
        /**
         * store and loading are keyed by getNullKey(p), while nulls is keyed by the param's
         * nullKey(); the asserted contents show the strings each call produced.
         */
        final Map<String, Object> store = new HashMap<>();
        final Set<String> nulls = new HashSet<>(), loading = new HashSet<>();
        /**
         * When true, notMatch reports no match, which drives the rejection branch.
         */
        boolean reject;

        @Override public boolean isNull(CacheParam p) { return nulls.contains(((RedisCacheParam) p).nullKey()); }
        @Override public Object get(CacheParam p) { return store.get(getNullKey(p)); }
        @Override public boolean notMatch(CacheParam p) { return reject; }
        /**
         * Set.add returns false when the key is already present; the test uses this to stand for
         * another caller loading the same key.
         */
        @Override public boolean setPossibleNull(CacheParam p) { return loading.add(getNullKey(p)); }
        @Override public void removePossibleNull(CacheParam p) { loading.remove(getNullKey(p)); }
        @Override public void setNull(CacheParam p) { nulls.add(((RedisCacheParam) p).nullKey()); }
        /**
         * Only non-null results are stored, so a null result can show up only in nulls.
         */
        @Override public void after(CacheParam p, Object result) { if (result != null) store.put(getNullKey(p), result); }
    }

    static class User {
        final String name;
        final int id;

        User(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    @RedisCacheable(operate = Jco.GET, key = "user")
    public String find(@CacheKey(keys = "id") User user, @HashKey String field, int ignored) { return null; }

    /**
     * timeout = 20 is the wait used when the key is already being loaded.
     */
    @RedisCacheable(operate = Jco.GET, key = "none", timeout = 20)
    public String missing(@CacheKey int id) { return null; }

    public String plain(int id) { return null; }

    /**
     * getMethods lists only public methods, which is why find, missing and plain are public. A
     * wrong name fails the test with that name.
     */
    private static Method method(String name) {
        for (Method m : RedisCacheTest.class.getMethods()) if (m.getName().equals(name)) return m;
        throw new AssertionError(name);
    }

    @Test
    public void firstCallRunsFuncSecondIsServedFromTheCache() {
        MapRedis redis = new MapRedis();
        AtomicInteger calls = new AtomicInteger();
        Function<Object[], Object> func = a -> { calls.incrementAndGet(); return ((User) a[0]).name; };
        Object[] args = {new User(7, "bob"), "name", 1};
        // The first call misses the cache, runs func and stores its result through after.
        assertEquals("bob", redis.execute(method("find"), args, func));
        assertEquals(Collections.singletonMap("user:id-7:name", "bob"), redis.store);
        assertEquals("bob", redis.execute(method("find"), args, func));
        assertEquals(1, calls.get());
        // The loading mark taken for the call is removed once the call is done.
        assertTrue(redis.loading.isEmpty());
    }

    @Test
    public void nullResultIsRememberedAndOtherBranches() {
        MapRedis redis = new MapRedis();
        AtomicInteger calls = new AtomicInteger();
        Function<Object[], Object> func = a -> { calls.incrementAndGet(); return null; };
        assertNull(redis.execute(method("missing"), new Object[]{7}, func));
        // The null marker key for id 7 ends in a colon.
        assertEquals(Collections.singleton("none:7:"), redis.nulls);
        assertTrue(redis.loading.isEmpty());
        // The null marker answers this call without running func again.
        assertNull(redis.execute(method("missing"), new Object[]{7}, func));
        assertEquals(1, calls.get());

        // another caller is loading the key: wait the timeout, then give null without running func
        redis.loading.add("none:8:");
        // setPossibleNull now returns false, so execute waits and then gives null without calling
        // func.
        assertNull(redis.execute(method("missing"), new Object[]{8}, func));
        assertEquals(1, calls.get());

        // the key does not match: null without running func
        redis.reject = true;
        // With notMatch true, execute returns null before func runs.
        assertNull(redis.execute(method("missing"), new Object[]{9}, func));
        assertEquals(1, calls.get());

        // no @RedisCacheable: func only
        assertEquals(15, redis.execute(method("plain"), new Object[]{5}, a -> (int) a[0] * 3));
        assertTrue(redis.store.isEmpty());
    }

    @Test
    public void failedCallIsNotRememberedAsNull() {
        MapRedis redis = new MapRedis();
        AtomicInteger calls = new AtomicInteger();
        Function<Object[], Object> func = a -> {
            if (calls.incrementAndGet() == 1) throw new IllegalStateException("source down");
            return "v" + a[0];
        };
        // The first call's IllegalStateException reaches the caller as a PRException.
        assertThrows(PRException.class, () -> redis.execute(method("missing"), new Object[]{7}, func));
        // A failure marks no null and frees the loading key, so the retry below runs func and gets
        // v7.
        assertTrue(redis.nulls.isEmpty());
        assertTrue(redis.loading.isEmpty());
        assertEquals("v7", redis.execute(method("missing"), new Object[]{7}, func));
        assertEquals(2, calls.get());
    }

    @Test
    public void generateKey() {
        User bob = new User(7, "bob");
        // An object's fields appear as name-value pairs joined by colons, id before name. With a
        // null prefix, as in the next line, the prefix and its colon are left out.
        assertEquals("user:id-7:name-bob", Cache.generateKey("user", bob));
        assertEquals("id-7:name-bob", Cache.generateKey(null, bob));
        assertEquals("user:name-bob", Cache.generateKey("user", bob, "name"));
        // A plain value is appended as it is, after the prefix.
        assertEquals("user:7", Cache.generateKey("user", 7));
        // When extra strings are given for a plain value, the key holds them in place of the
        // value.
        assertEquals("user:a:b", Cache.generateKey("user", 7, "a", "b"));
        Method find = method("find");
        // With no arguments only the prefix remains.
        assertEquals("user", Cache.generateKey("user", new Object[0], find.getParameters(), CacheKey.class, CacheKey::keys));
        try {
            // One argument for find's three parameters is expected to be rejected with
            // IllegalArgumentException.
            Cache.generateKey("user", new Object[]{bob}, find.getParameters(), CacheKey.class, CacheKey::keys);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
