/*
 * Runtime-retained method annotation that declares the same Redis cache settings as
 * RedisCacheParam, plus a wait timeout for concurrent misses on one key.
 */
package shz.cache.redis;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.concurrent.TimeUnit;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface RedisCacheable {

    /**
     * The default here is -1, whereas RedisCacheParam.of starts with database 0.
     */
    int db() default -1;

    Jco operate();

    String key() default "";

    /**
     * With the default MILLISECONDS unit this is one day, the same as RedisCacheParam.of.
     */
    long time() default 86400000;

    TimeUnit unit() default TimeUnit.MILLISECONDS;

    String[] regexes() default {};

    /**
     * 缓存未命中时 等待其他线程同一key的缓存执行结束的时间
     * 避免缓存击穿
     * @return 等待缓存命中的时间(默认2s)
     */
    long timeout() default 2000;

}
