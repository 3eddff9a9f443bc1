/*
 * Builds hash sets from arrays or streams, with the capacity computed by ToMap.reduce and a load
 * factor of 1, and returns the shared immutable empty set for empty input.
 */
package shz;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * 收集为Set（结果为空时返回空集合）
 */
public final class ToSet {
    private ToSet() {
        throw new IllegalStateException();
    }

    /**
     * 数组转为{@link HashSet}
     */
    @SafeVarargs
    public static <T> Set<T> asSet(T... values) {
        // A null varargs array throws NullPointerException here; duplicates collapse, so ("a",
        // "a") yields one element.
        if (values.length == 0) return Collections.emptySet();
        // With load factor 1 the table resizes only once its element count passes its capacity.
        Set<T> set = new HashSet<>(ToMap.reduce(values.length, 0), 1F);
        Collections.addAll(set, values);
        return set;
    }

    /**
     * 以指定初始容量收集为{@link HashSet}
     *
     * @param initialCapacity 初始容量
     */
    public static <E> Set<E> explicitCollect(Stream<E> stream, int initialCapacity) {
        Set<E> set = stream.collect(Collectors.toCollection(() -> new HashSet<>(ToMap.reduce(initialCapacity, 0), 1F)));
        return set.isEmpty() ? Collections.emptySet() : set;
    }
}
