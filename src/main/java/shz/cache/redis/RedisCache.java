/*
 * Wraps a method call in caching driven by its RedisCacheable annotation: parameters marked
 * CacheKey build the cache key, and those marked HashKey build the hash key. For read operations,
 * execute first consults the key filter, a stored null marker and the cache itself, and only calls
 * the real function on a miss. Before loading it tries to set a possible-null marker. If that is
 * refused it waits once for the timeout and retries, and a second refusal returns null without
 * loading. After the function runs, after is always called, and a caller that holds the marker
 * stores a null marker for an empty result and then removes its claim.
 */
package shz.cache.redis;

import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.concurrent.CountDownLatch;
import java.util.function.Function;

import shz.PRException;
import shz.cache.Cache;
import shz.cache.CacheKey;
import shz.cache.CacheManager;
import shz.cache.CacheOperate;
import shz.cache.CacheParam;

public abstract class RedisCache extends CacheManager {

    @Override
    public boolean isSelect(CacheOperate operate) {
        // Only the four read operations count as selects and the two deletes do not; any other Jco
        // constant throws UnsupportedOperationException, which also aborts execute.
        switch ((Jco) operate) {
            case GET:
            case HGET:
            case LRANGE:
            case SMEMBERS:
                return true;
            case DEL:
            case HDEL:
                return false;
            default:
                throw new UnsupportedOperationException();
        }
    }

    @Override
    public final String getNullKey(CacheParam param) {
        // Key and hash key are joined with a colon, so key "user" with hash key "7" gives the
        // null-marker key "user:7".
        return param.key() + ':' + ((RedisCacheParam) param).hashKey;
    }

    public final Object execute(Method method, Object[] args, Function<Object[], Object> func) {
        RedisCacheable cacheable = method.getAnnotation(RedisCacheable.class);
        // A method without RedisCacheable skips all cache handling and just runs the function.
        if (cacheable == null) return func.apply(args);
        Jco operate = cacheable.operate();
        Parameter[] parameters = method.getParameters();
        String key = Cache.generateKey(cacheable.key(), args, parameters, CacheKey.class, CacheKey::keys);
        RedisCacheParam cacheParam = new RedisCacheParam(operate, key, cacheable.db(), cacheable.time(), cacheable.unit(), cacheable.regexes(),
                Cache.generateKey("", args, parameters, HashKey.class, HashKey::keys));
        // possible means this call set the possible-null marker and must remove it; failed stops
        // an exception from being cached as an empty result.
        boolean possible = false, failed = false;Object response = null;
        if (isSelect(operate)) {
            // A key rejected by notMatch returns null without running the function.
            if (notMatch(cacheParam)) return null;//不匹配
            cacheParam.nullKey(getNullKey(cacheParam));
            if (isNull(cacheParam)) return null;//存在空值
            response = get(cacheParam);
            if (!responseIsEmpty(response)) return response;//缓存命中
            if (!(possible = setPossibleNull(cacheParam))) {//存在EXPIRE值
                // The latch is never counted down, so await simply sleeps for timeout in unit
                // before the single retry; if interrupted, the flag is restored and the retry
                // happens at once.
                CountDownLatch latch = new CountDownLatch(1);
                try {
                    latch.await(cacheable.timeout(), cacheable.unit());//阻塞timeout重新请求
                } catch (InterruptedException ignored) {
                    Thread.currentThread().interrupt();
                }
                if (isNull(cacheParam)) return null;//存在空值
                response = get(cacheParam);
                if (!responseIsEmpty(response)) return response;//缓存命中
                // A second refusal returns null without loading, so this caller never runs the
                // function.
                if (!(possible = setPossibleNull(cacheParam))) return null;//存在EXPIRE值 缓存
            }
        }
        // DEL and HDEL reach this point directly with possible false, so for them only the
        // function and after run.
        try {
            return response = func.apply(args);
        } catch (Throwable t) {
            failed = true;
            // Every throwable, checked or not, is rethrown wrapped by PRException.of.
            throw PRException.of(t);
        } finally {
            // The nested finally blocks make sure removePossibleNull still runs even if after or
            // setNull throws.
            try {
                after(cacheParam, response);
            } finally {
                if (possible)
                    try {
                        if (!failed && responseIsEmpty(response)) setNull(cacheParam);
                    } finally {
                        removePossibleNull(cacheParam);
                    }
            }
        }
    }

}
