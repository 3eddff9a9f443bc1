/*
 * Collects streams into lists and replaces any empty result with the shared immutable empty list,
 * so callers must not assume that an empty result can be modified.
 */
package shz;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * 流收集为List（结果为空时返回空列表）
 */
public final class ToList {
    private ToList() {
        throw new IllegalStateException();
    }

    /**
     * 收集为{@link ArrayList}
     */
    public static <E> List<E> collect(Stream<E> stream) {
        // A non-empty result is whatever list Collectors.toList builds.
        List<E> list = stream.collect(Collectors.toList());
        return list.isEmpty() ? Collections.emptyList() : list;
    }

    /**
     * 以指定初始容量收集为{@link ArrayList}
     *
     * @param initialCapacity 初始容量
     */
    public static <E> List<E> explicitCollect(Stream<E> stream, int initialCapacity) {
        // The supplier lets the caller size the ArrayList up front, which avoids growth copies
        // when the count is known.
        List<E> list = stream.collect(Collectors.toCollection(() -> new ArrayList<>(initialCapacity)));
        return list.isEmpty() ? Collections.emptyList() : list;
    }

    /**
     * 先收集为数组，再包装为固定大小的列表
     */
    @SuppressWarnings("unchecked")
    public static <E> List<E> collectArray(Stream<E> stream) {
        Object[] array = stream.toArray();
        // Arrays.asList wraps the array without copying; the list allows set but not add or
        // remove, and the unchecked cast holds because generics are erased.
        return array.length == 0 ? Collections.emptyList() : (List<E>) Arrays.asList(array);
    }
}
