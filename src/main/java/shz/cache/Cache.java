/*
 * Defines a key-value cache whose default operations behave as an empty cache, leaving only clear
 * to implement. It also provides static helpers that build colon-separated string keys: the
 * argument-based generateKey keeps parameters carrying the given annotation and hands each
 * argument to the single-argument generateKey, which renders it as sorted name-value pairs, listed
 * names, or its own text.
 */
package shz.cache;

import java.lang.annotation.Annotation;
import java.lang.reflect.Parameter;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

import shz.PropHelp;
import shz.Validator;

/**
 * 缓存接口
 */
@SuppressWarnings("unused")
public interface Cache<K, V> {
    /**
     * @param key 键
     * @return 值
     */
    default V get(K key) {
        // The defaults describe an empty cache: lookups return null, containsKey is false, size is
        // zero, and put and delete do nothing.
        return null;
    }

    /**
     * @param key 键
     * @param val 值
     */
    default void put(K key, V val) {
    }

    /**
     * @param key 键
     * @return 键是否存在
     */
    default boolean containsKey(K key) {
        return false;
    }

    /**
     * @return 键值对的数量
     */
    default int size() {
        return 0;
    }

    /**
     * @param key 键
     */
    default void delete(K key) {
    }

    /**
     * 清空
     */
    void clear();

    //static

    /**
     * 生成带参数的key
     *
     * @param key             基本key
     * @param args            参数值
     * @param parameters      方法参数
     * @param annotationClass 方法参数注解
     * @param fun             注解获取方法的参数名
     * @return 生成的key
     */
    static <A extends Annotation> String generateKey(
            String key, Object[] args, Parameter[] parameters,
            Class<A> annotationClass, Function<A, String[]> fun
    ) {
        if (Validator.isEmpty(args)) return key;

        final int len = args.length;
        // args[i] is paired with parameters[i], so arrays of differing lengths are rejected.
        if (len != parameters.length)
            throw new IllegalArgumentException();

        final StringBuilder sb = new StringBuilder();
        // flag records whether anything has been written, so a ':' goes only between parts; with a
        // blank base key and two annotated arguments the result is part1:part2.
        boolean flag = Validator.nonBlank(key);
        if (flag) sb.append(key);

        //遍历方法参数
        for (int i = 0; i < len; i++) {
            final A annotation = parameters[i].getAnnotation(annotationClass);
            if (annotation == null) continue;

            if (flag) sb.append(":");
            else flag = true;

            // A null base makes the nested call return only this argument's part, and fun supplies
            // the names read from the annotation.
            sb.append(Cache.generateKey(null, args[i], fun.apply(annotation)));
        }

        return sb.toString();
    }

    /**
     * 生成键值对key
     *
     * @param key  基本key
     * @param arg  键值对参数
     * @param keys 属性数组
     * @return 生成的key
     */
    static String generateKey(String key, Object arg, String... keys) {
        final StringBuilder sb = new StringBuilder();
        boolean flag = Validator.nonBlank(key);
        if (flag) sb.append(key);

        //fieldName-val映射
        final Map<String, String> map = PropHelp.fieldValueMap(arg);
        // With no name-value pairs, the explicit names joined by ':' are used, else the argument's
        // toString, else only the base key.
        if (map.isEmpty()) {
            //如果map为空,则尝试使用keys
            if (Validator.nonEmpty(keys)) {
                if (flag) sb.append(":");
                sb.append(String.join(":", keys));
                //keys也为空,则尝试使用val本身
            } else if (arg != null) {
                if (flag) sb.append(":");
                sb.append(arg.toString());
            }

            return sb.toString();
        }

        //参数keys
        final List<String> list = Validator.isEmpty(keys)
                ? new ArrayList<>(map.keySet())
                : Arrays.asList(keys);

        // The Chinese-locale Collator fixes the order, so base user with map {name=a, id=1} gives
        // user:id-1:name-a; a listed name absent from the map is appended as null.
        list.sort(Collator.getInstance(Locale.CHINA));
        key = list.get(0);
        //fieldName-val
        if (flag) sb.append(":");
        sb.append(key).append("-").append(map.get(key));

        for (int i = 1, size = list.size(); i < size; i++) {
            key = list.get(i);
            sb.append(":")
                    .append(key)
                    .append("-")
                    .append(map.get(key));
        }

        return sb.toString();
    }
}
