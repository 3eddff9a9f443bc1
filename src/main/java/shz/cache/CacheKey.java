/*
 * Runtime parameter annotation carrying optional key names, empty by default, for building cache
 * keys.
 */
package shz.cache;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 指定方法参数在缓存key中所使用的key名
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface CacheKey {
    String[] keys() default {};
}
