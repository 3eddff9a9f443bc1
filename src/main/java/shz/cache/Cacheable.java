package shz.cache;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 缓存方法注解
 */
@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.METHOD)
public @interface Cacheable {
    /**
     * 缓存类型
     */
    CacheType cacheType() default CacheType.LRU;

    /**
     * 引用类型
     */
    RefType refType() default RefType.SOFT;

    /**
     * 缓存名
     */
    String name();

    /**
     * 容量
     */
    int capacity() default 128;
}
